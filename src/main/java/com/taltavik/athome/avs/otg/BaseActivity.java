/*
 * Base screen that the app's other screens extend. It supplies shared helpers for title-bar
 * buttons, toasts, generated credentials and a message dialog, and pins the font scale. It also
 * runs a version-upgrade flow: it fetches the check URL and parses the JSON into
 * mVersionUpgradeInfo, fetches the message URL when an upgrade is offered, and shows a dialog
 * whose "upgrade now" button starts ForceUpdateTask. Failures and "later" choices set an alarm
 * that fires a broadcast back into versionUpgradeReceiver, which repeats the step that failed. All
 * requests share mHttpClient, and both response handlers read and write the one
 * mVersionUpgradeInfo.
 */
package com.taltavik.athome.avs.otg;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.taltavik.athome.avs.otg.common.Constants;
import com.taltavik.athome.avs.otg.common.ForceUpdateTask;
import com.taltavik.athome.avs.otg.common.UpdateUtils;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.athome.avs.otg.utils.VersionUpgradeInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Values for the hidden argument of customTitleBar; 3, handled there without a constant, hides
	 * both buttons.
	 */
	public static final int HIDDEN_NONE = 0;
	public static final int HIDDEN_BACK = 1;
	public static final int HIDDEN_OPT = 2;

	private static String TAG = BaseActivity.class.getSimpleName();

	/**
	 * One client is shared by the version check, the message fetch and subclasses; each request
	 * names its own handler.
	 */
	public AsyncHttpClient mHttpClient = new AsyncHttpClient();

	public static final int STARTINTENT_VERSION_UPGRADE_REQUESTCODE = 1;

	protected boolean hasiChanoSDKStarted = false;

	protected String username;
	protected String password;
	protected String cid;
	protected String deviceName;

	boolean switchFlag = false;

	public ProgressDialog mPD = null;

	/**
	 * Set by the check-version response and read by the message handler, the dialog,
	 * upgradeVersion and the receiver; it stays null until the first check succeeds.
	 */
	private VersionUpgradeInfo mVersionUpgradeInfo;

	//将字体缩放固定为0.95
	@Override
	public Resources getResources() {
		// Every resource lookup goes through this override, so text sizes ignore the user's system
		// font-scale setting. The shared Configuration object is changed in place on each call.
		Resources res = super.getResources();
		if(res!=null){
			Configuration config=res.getConfiguration();
			config.fontScale = 0.95F;
			res.updateConfiguration(config,res.getDisplayMetrics() );
		}
		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected String getAccount() {
		// Returns the first account whose lower-cased name contains "@gmail.com", already
		// lower-cased, or an empty string when none match.
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account acc : accounts) {
			String account = acc.name.toLowerCase();
			if (account.contains("@gmail.com")) {
				return account;
			}
		}
		return "";
	}

	protected String[] generateUserAndPass() {
		// Draws from SecureRandom: the name is "user" followed by a number from 100 to 998, and
		// the password is a number from 100000 to 999998, e.g. {"user457", "381204"}.
		Random r = new SecureRandom();
		String userName = "user" + (r.nextInt(899) + 100);
		String pass = "" + (r.nextInt(899999) + 100000);
		String[] user = new String[]{userName, pass};
		return user;
	}

	private static String getRandomString(int length) {
		String str = "0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(10);
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}

	public void setBackOnClick() {
		((Button) findViewById(R.id.back)).setOnClickListener(this);
	}

	public void customTitleBar(int id, int hidden) {
		// Requires the window to have requested FEATURE_CUSTOM_TITLE before its content was set.
		// hidden 1 hides back, 2 hides opt, 3 hides both, and any other value keeps opt visible
		// and wires it to onClick.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, id);
		Button back = (Button) findViewById(R.id.back);
		Button opt = (Button) findViewById(R.id.opt);
		if (hidden == HIDDEN_BACK) {
			back.setVisibility(View.GONE);
		} else if (hidden == HIDDEN_OPT) {
			opt.setVisibility(View.GONE);
		} else if (hidden == 3) {
			back.setVisibility(View.GONE);
			opt.setVisibility(View.GONE);
		} else {
			opt.setOnClickListener(this);
		}
		// Back is wired even when hidden, so a later setVisibility(VISIBLE) needs no extra
		// listener.
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the back button is handled here; opt clicks reach this method but do nothing unless
		// a subclass overrides it.
		if (view.getId() == R.id.back) {
			finish();
		}
	}

	protected void finishActivity() {

	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	protected void showToast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络请求检查版本更新
	 */
	public void requestUpdateCheckVersion(String cid) {
		String url = CommonUtil.getCheckUpgradeVersionUrl(this, cid);
		// A null URL means no check is sent, so no retry alarm is scheduled either.
		if (url != null) {
			Log.i(TAG, "checkUpgradeVersionUrl:" + url);
			mHttpClient.get(url, asyncHttpResponseHandler);
		}
	}

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responseString = CommonUtil.convertByteToString(responseBody);
			Log.i(TAG, "requestUpdateCheckVersion()------>onSuccess()---->responseString=" + responseString);
			// Proceeds only when the request path is non-empty. A body that fails to parse yields
			// an info object with no code, so nothing further happens.
			if (!TextUtils.isEmpty(getRequestURI().getPath())) {
				mVersionUpgradeInfo = parseCheckVersionJson(responseBody);
				String code = mVersionUpgradeInfo.getCode();
				if (mVersionUpgradeInfo != null && !TextUtils.isEmpty(code)) {
					// Both "upgrade offered" and "upgrade required" fetch the message text next;
					// any other code ends the flow silently.
					if (Constants.VERSION_CHECK_UPGRADE_YES.equals(code) || Constants.VERSION_CHECK_UPGRADE_MUST.equals(code)) {
						mHttpClient.get(mVersionUpgradeInfo.getMsgurl(), asyncHttpGetMsgHandler);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.w(TAG, "requestUpdateCheckVersion()------>onFailure()---->statusCode" + statusCode + "responseBody=" + responseBody);
			// A failed check is retried later through an alarm rather than immediately.
			upgradeVersionDelayOperation(Constants.VERSION_UPGRADE_CHECK_AGAIN);
		}

	};


	private AsyncHttpResponseHandler asyncHttpGetMsgHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responseString = CommonUtil.convertByteToString(responseBody);
			Log.i(TAG, "requestUpdateCheckVersion()------>onSuccess()---->responseString=" + responseString);
			if (!TextUtils.isEmpty(getRequestURI().getPath())) {
				if (mVersionUpgradeInfo != null) {
					// The fetched text is kept on the info object so a later "remind again" can
					// show it without another request.
					mVersionUpgradeInfo.setUpgradeMsg(responseString);
					String code = mVersionUpgradeInfo.getCode();
					if (Constants.VERSION_CHECK_UPGRADE_YES.equals(code)) {
						showVersionUpgradeDialog(mVersionUpgradeInfo.getUpgradeMsg(), false);
					} else if (Constants.VERSION_CHECK_UPGRADE_MUST.equals(code)) {
						// A forced upgrade shows a fixed string instead of the fetched message.
						showVersionUpgradeDialog(getString(R.string.upgrade_force_content), true);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.w(TAG, "requestUpdateCheckVersion()------>onFailure()---->statusCode" + statusCode + "responseBody=" + responseBody);
			// Only the message fetch is retried later, reusing the msgurl already stored in
			// mVersionUpgradeInfo.
			upgradeVersionDelayOperation(Constants.VERSION_UPGRADE_INFO_AGAIN);
		}

	};

	private VersionUpgradeInfo parseCheckVersionJson(byte[] responseBody) {
		VersionUpgradeInfo versionUpgradeInfo = new VersionUpgradeInfo();
		try {
			JSONObject jsonObject = new JSONObject(new String(responseBody, "utf-8"));
			// Each missing key leaves its field unset. Any parse error is caught and the partly
			// filled object is still returned, never null.
			if (jsonObject.has("code")) {
				versionUpgradeInfo.setCode(jsonObject.getString("code"));
			}
			if (jsonObject.has("version")) {
				versionUpgradeInfo.setVersion(jsonObject.getString("version"));
			}
			if (jsonObject.has("msgurl")) {
				versionUpgradeInfo.setMsgurl(jsonObject.getString("msgurl"));
			}
			if (jsonObject.has("downurl")) {
				versionUpgradeInfo.setDownurl(jsonObject.getString("downurl"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionUpgradeInfo;
	}

	/**
	 * 升级提示
	 */
	public void showVersionUpgradeDialog(final String upgradeMsg, final boolean isForceUpgrade) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
			builder.setTitle(getString(R.string.update_title));
			// Not cancelable, so the user must press a button. In the forced case the only button
			// is "upgrade now".
			builder.setMessage(upgradeMsg).setCancelable(false);
			if (isForceUpgrade) {
				builder.setPositiveButton(getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						upgradeVersion();
					}
				});
			} else {
				builder.setPositiveButton(getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						upgradeVersion();
					}
				}).setNegativeButton(getString(R.string.upgrade_later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						upgradeVersionDelayOperation(Constants.VERSION_UPGRADE_REMIND_AGAIN);
					}
				});
			}

			// Showing a dialog on a finishing activity throws a window-token error, so the dialog
			// is skipped in that case.
			if (!isFinishing()) {
				builder.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "Wrong has occured when showVersionUpgradeDialog");
		}

	}

	/**
	 * APK下载升级操作
	 */
	private void upgradeVersion() {
		// The local target path is the APK directory joined directly with the file name.
		// ForceUpdateTask gets the download URL and this path, in that order.
		String apkDownloadName = UpdateUtils.getApkPathDir(this) + UpdateUtils.getApkDownloadName();
		if (mVersionUpgradeInfo != null) {
			new ForceUpdateTask(this).execute(new String[]{mVersionUpgradeInfo.getDownurl(), apkDownloadName});
		}
	}

	protected BroadcastReceiver versionUpgradeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reached when an alarm from upgradeVersionDelayOperation fires, once this receiver is
			// registered for that action. A missing code (-1) matches no case and is ignored.
			if (intent == null) {
				return;
			}
			int operationCode = intent.getIntExtra(Constants.VERSION_UPGRADE_AGAIN_OPERATION_CODE, -1);
			Log.i(TAG, "versionUpgradeReceiver----->onReceive()-->operationCode=" + operationCode);
			switch (operationCode) {
				// 重新检查版本
				case Constants.VERSION_UPGRADE_CHECK_AGAIN:
					// The retry reads the cid saved in preferences, not the cid passed to the
					// first check.
					requestUpdateCheckVersion(PrefUtils.getString(BaseActivity.this, "cid"));
					break;
				case Constants.VERSION_UPGRADE_INFO_AGAIN:
					if (mVersionUpgradeInfo != null) {
						mHttpClient.get(mVersionUpgradeInfo.getMsgurl(), asyncHttpGetMsgHandler);
					}
					break;
				// 再次显示升级提示
				case Constants.VERSION_UPGRADE_REMIND_AGAIN:
					if (mVersionUpgradeInfo != null) {
						showVersionUpgradeDialog(mVersionUpgradeInfo.getUpgradeMsg(), false);
					}
					break;
			}
		}

	};

	private void upgradeVersionDelayOperation(int operationCode) {
		Intent intent = new Intent(Constants.VERSION_UPGRADE_BROADCASTRECEIVER_ACTION);
		intent.putExtra(Constants.VERSION_UPGRADE_AGAIN_OPERATION_CODE, operationCode);
		// The request code is always 0 and the action is always the same. With
		// FLAG_UPDATE_CURRENT, each call updates one shared PendingIntent's operation code, and
		// setting the alarm again replaces any pending one. So only the latest scheduled operation
		// runs.
		int delayTime = Constants.VERSION_CHECK_UPGRADE_LATER;
		PendingIntent pi;
		// FLAG_IMMUTABLE exists only from API 23, so older devices use FLAG_UPDATE_CURRENT alone.
		if (Build.VERSION.SDK_INT >= 23) {
			pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		AlarmManager alarm = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
		// The alarm counts time since boot, including sleep, and wakes the device when it fires.
		alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayTime, pi);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the activity started with request code 1 schedules the reminder.
		if (resultCode == Activity.RESULT_OK && requestCode == STARTINTENT_VERSION_UPGRADE_REQUESTCODE) {
			//4小时后再次提示升级
			upgradeVersionDelayOperation(Constants.VERSION_UPGRADE_REMIND_AGAIN);
		}
	}

	protected String getFormatShowCidStr(String cid) {
		// For example, cid "A1B2" gives "CID: A1B2", and a null cid gives "CID: null".
		StringBuilder sb = new StringBuilder();
		sb.append("CID: "+cid);
		return sb.toString();

	}

	/**
	 * The title, message and button text are string resource ids. When activ is true, pressing the
	 * button also finishes this activity.
	 */
	public void openDialogMessage(int titulo, int mensaje, int textoBoton, final boolean activ) {

		final AlertDialog.Builder builderActividad = new AlertDialog.Builder(BaseActivity.this);
		builderActividad.setTitle(titulo);
		builderActividad.setMessage(mensaje);
		builderActividad.setCancelable(true);
		builderActividad.setPositiveButton(textoBoton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				builderActividad.create().dismiss();
				if(activ) finish();
			}
		});
		builderActividad.show();
	}

}
