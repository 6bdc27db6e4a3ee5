/*
 * Screen for editing the device name, user name and password held by the Streamer. It pre-fills
 * the form from the Streamer's current values, and on save it validates the input, writes it back
 * to the Streamer, records in preferences that the credentials changed, sends a local broadcast
 * and closes. The back key and the back button close the screen without saving.
 */
package com.taltavik.athome.avs.otg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taltavik.athome.avs.otg.common.Constants;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.rvs.streamer.Streamer;

public class ChangeActivity extends BaseActivity {

	private EditText usernametv = null;
	private EditText passtv = null;
	private EditText servertv = null;
	private EditText passagaintv = null;

	private Streamer streamer;

	private SharedPreferences userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView; FEATURE_NO_TITLE is set here
		// even before super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change);
		streamer = Streamer.getStreamer();
		userInfo = getSharedPreferences("athome_avs",MODE_PRIVATE);
		initView();
		this.setBackOnClick();
	}

	private void initView() {
		// The title bar's opt button is reused as the Save button with its own listener, replacing
		// BaseActivity's handling.
		final Button opt = (Button) this.findViewById(R.id.opt);
		final TextView title = (TextView) this.findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.trans);
		title.setText(R.string.change);
		opt.setText(R.string.save);
		opt.setOnClickListener(new RegisterListener());
		servertv = (EditText) findViewById(R.id.athome_servername);
		usernametv = (EditText) findViewById(R.id.athome_user_name);
		passtv = (EditText) findViewById(R.id.athome_user_pass);
		passagaintv = (EditText) findViewById(R.id.athome_user_pass_again);
		servertv.clearFocus();
		passtv.requestFocus();
		servertv.setSelectAllOnFocus(true);
		usernametv.setSelectAllOnFocus(true);
		passtv.setSelectAllOnFocus(true);
		passagaintv.setSelectAllOnFocus(true);

		String[] usernameAndPwd = streamer.getUserNameAndPwd();
		// If the Streamer returns null or not exactly two entries, the inherited username and
		// password fields keep their earlier values, which start out null.
		if(usernameAndPwd != null&& usernameAndPwd.length == 2) {
			username = usernameAndPwd[0];
			password = usernameAndPwd[1];
		}

		servertv.setText(streamer.getDeviceName());
		usernametv.setText(username);
		passtv.setText(password);
		passagaintv.setText(password);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// The back key finishes the screen without saving, and returning false reports the key
			// as unhandled.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	class RegisterListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// All four fields are trimmed, so leading and trailing spaces are neither compared nor
			// saved.
			String newDeviceName = servertv.getText().toString().trim();
			String newUserName = usernametv.getText().toString().trim();
			String newPassword = passtv.getText().toString().trim();
			String passwordAgain = passagaintv.getText().toString().trim();

			// The check order sets which message the user sees. A mismatch toasts first. An empty
			// device name or user name returns silently. Then an empty password, one shorter than
			// six characters, or one that is all letters or all digits is rejected.
			if (newPassword.equals(passwordAgain)) {

				if (CommonUtil.isEmpty(newDeviceName) ) {
					return;
				}


				if (CommonUtil.isEmpty(newUserName) ) {
					return;
				}

				if (CommonUtil.isEmpty(newPassword) ) {
					Toast.makeText(ChangeActivity.this, R.string.psw_is_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				if (newPassword.length() < 6) {
					Toast.makeText(ChangeActivity.this, R.string.psw_is_short, Toast.LENGTH_SHORT).show();
					return;
				}

				//不能纯数字或者纯英文字母
				if(newPassword.matches("[a-zA-Z]+") || newPassword.matches("[0-9]+") ) {
					Toast.makeText(ChangeActivity.this, R.string.psw_is_simple, Toast.LENGTH_SHORT).show();
					return;
				}

				String regexName="[\\[\\]\\{\\}\\(\\)\\*@!\":;,\\.%#\\|\\?\\/_\\+-\\\\='~\\$^&<>a-zA-Z0-9_\u4e00-\u9fa5]*";

				// The pattern also matches an empty string, but an empty name has already returned
				// above.
				if (!newDeviceName.matches(regexName)) {
					showToast(R.string.invalid_device_name);
					return;
				}

				streamer.setDeviceName(newDeviceName);
				streamer.setUserNameAndPwd(newUserName, newPassword);

				// commit() writes synchronously, so the flag is stored before the broadcast goes
				// out.
				userInfo.edit().putBoolean("userPassChanged", true).commit();

				Toast.makeText(ChangeActivity.this, R.string.change_successful, Toast.LENGTH_LONG).show();
				// The broadcast goes only to receivers inside this app that listen for
				// CHANGE_USERINFO_ACTION.
				LocalBroadcastManager.getInstance(ChangeActivity.this).sendBroadcast(new Intent(Constants.CHANGE_USERINFO_ACTION));
				ChangeActivity.this.finish();

			} else {
				Toast.makeText(ChangeActivity.this, R.string.psw_not_same, Toast.LENGTH_LONG).show();
			}

		}
	}

}
