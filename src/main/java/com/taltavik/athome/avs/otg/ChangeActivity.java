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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change);
		streamer = Streamer.getStreamer();
		userInfo = getSharedPreferences("athome_avs",MODE_PRIVATE);
		initView();
		this.setBackOnClick();
	}

	private void initView() {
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
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	class RegisterListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String sn = servertv.getText().toString().trim();
			String u = usernametv.getText().toString().trim();
			String p = passtv.getText().toString().trim();
			String p1 = passagaintv.getText().toString().trim();

			if (p.equals(p1)) {

				if (CommonUtil.isEmpty(sn) ) {
					return;
				}


				if (CommonUtil.isEmpty(u) ) {
					return;
				}

				if (CommonUtil.isEmpty(p) ) {
					Toast.makeText(ChangeActivity.this, R.string.psw_is_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				if (p.length() < 6) {
					Toast.makeText(ChangeActivity.this, R.string.psw_is_short, Toast.LENGTH_SHORT).show();
					return;
				}

				//不能纯数字或者纯英文字母
				if(p.matches("[a-zA-Z]+") || p.matches("[0-9]+") ) {
					Toast.makeText(ChangeActivity.this, R.string.psw_is_simple, Toast.LENGTH_SHORT).show();
					return;
				}

				String regexName="[\\[\\]\\{\\}\\(\\)\\*@!\":;,\\.%#\\|\\?\\/_\\+-\\\\='~\\$^&<>a-zA-Z0-9_\u4e00-\u9fa5]*";

				if (!sn.matches(regexName)) {
					showToast(R.string.invalid_device_name);
					return;
				}

				streamer.setDeviceName(sn);
				streamer.setUserNameAndPwd(u, p);

				userInfo.edit().putBoolean("userPassChanged", true).commit();

				Toast.makeText(ChangeActivity.this, R.string.change_successful, Toast.LENGTH_LONG).show();
				LocalBroadcastManager.getInstance(ChangeActivity.this).sendBroadcast(new Intent("com.taltavik.android.intent.change_userinfo"));
				ChangeActivity.this.finish();

			} else {
				Toast.makeText(ChangeActivity.this, R.string.psw_not_same, Toast.LENGTH_LONG).show();
			}

		}
	}

}
