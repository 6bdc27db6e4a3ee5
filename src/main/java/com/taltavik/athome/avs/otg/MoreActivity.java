/*
 * Settings screen where each row opens another screen, an app store page, or a web document in
 * DisclaimerActivity. The codec choice is kept under "mediacodec" in the "athome_avs" preferences:
 * onCreate reads it to preselect a radio button, and onCheckedChanged writes it. Sending logs zips
 * them on a worker thread, then returns to the UI thread to dismiss the progress dialog and start
 * the email. Both the back button and the back key start AvsActivity before finishing.
 */
package com.taltavik.athome.avs.otg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.athome.avs.otg.common.Constants;
import com.taltavik.athome.avs.otg.utils.AppUtil;
import com.taltavik.athome.avs.otg.utils.FileUtils;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.athome.avs.otg.utils.ZipUtil;

public class MoreActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private View video_intro_view;
	private View rate_view;
	private View aboutus_view;
	private View cp_view;
	private View help_view;
	private View mianzeView;
	private View config_view;
	private View send_view;
	private RelativeLayout user_agreement;

	private AlertDialog codecDlg;
	private RadioGroup codecGroup;
	private View changecodec_layout;
	private LayoutInflater inflater;

	/**
	 * Stores "mediacodec" ("success" for hardware, "fail" for software) and "last_resolution".
	 */
	private SharedPreferences userInfo;
	/**
	 * Shown while the logs are zipped and dismissed on the UI thread when zipping ends.
	 */
	private ProgressDialog pdlg;
	private View textview;
	private String message;
	private TextView boot_text;
	/**
	 * Read from the "bootcompleted" flag; here it only chooses the label text.
	 */
	boolean bootFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.athome_camera_about_us_page);

		userInfo = getSharedPreferences("athome_avs", Context.MODE_PRIVATE);
		mianzeView = findViewById(R.id.mianze_view);
		user_agreement = (RelativeLayout) findViewById(R.id.user_agreement);
		aboutus_view = findViewById(R.id.aboutus_view);
		cp_view = findViewById(R.id.cp_view);
		help_view = findViewById(R.id.help_view);
		video_intro_view = findViewById(R.id.video_intro_view);
		rate_view = findViewById(R.id.rate_view);
		config_view = findViewById(R.id.config_view);
		send_view = findViewById(R.id.send_view);
		boot_text = (TextView) findViewById(R.id.boot_text);

		pdlg = new ProgressDialog(this);

		// The codec layout exists only when MediaCodec is available; otherwise the config row is
		// hidden, so showCodecDlg is never reached without changecodec_layout.
		if (AppUtil.isMediaCodecAvailable()) {
			changecodec_layout = LayoutInflater.from(MoreActivity.this).inflate(R.layout.codec_switch_layout, null);
			codecGroup = (RadioGroup) changecodec_layout.findViewById(R.id.codec_group);
			codecGroup.setOnCheckedChangeListener(this);
			// Any value but "success", including none, selects software. The listener is set
			// first, so check() fires onCheckedChanged and writes the choice back. For example,
			// with nothing stored, rb_soft is checked and saves "fail" and last_resolution 1.
			if ("success".equals(userInfo.getString("mediacodec", null)))
				codecGroup.check(R.id.rb_hard);
			else
				codecGroup.check(R.id.rb_soft);
		} else {
			config_view.setVisibility(View.GONE);
		}

		video_intro_view.setOnClickListener(this);
		rate_view.setOnClickListener(this);
		aboutus_view.setOnClickListener(this);
		help_view.setOnClickListener(this);
		cp_view.setOnClickListener(this);
		mianzeView.setOnClickListener(this);
		user_agreement.setOnClickListener(this);
		config_view.setOnClickListener(this);
		send_view.setOnClickListener(this);

		findViewById(R.id.opt).setVisibility(View.GONE);

		// Like the back key in onKeyDown, this starts AvsActivity before finishing instead of just
		// closing.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MoreActivity.this, AvsActivity.class);
				MoreActivity.this.startActivity(it);
				finish();
			}
		});

		bootFlag = PrefUtils.getBoolean(this, "bootcompleted");
		if (bootFlag) {
			boot_text.setText(getString(R.string.boot_self_opened));
		} else {
			boot_text.setText(getString(R.string.boot_self_closed));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent it = new Intent(this, AvsActivity.class);
			startActivity(it);
			finish();
			// The back key is consumed here rather than passed to the default handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.video_intro_view:
			Intent viIntent = new Intent(MoreActivity.this, LocalVideoActivity.class);
			// The album directory becomes the "path" extra whose files LocalVideoActivity lists.
			viIntent.putExtra("path", FileUtils.getAlbumPath(this));
			startActivity(viIntent);
			break;
		case R.id.config_view:
			showCodecDlg();
			break;
		case R.id.rate_view:
			// Without an app store, startActivity throws, and the catch shows a toast instead.
			try {
				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.taltavik.athome.avs"));
				startActivity(market);
			} catch (Exception e) {
				Toast.makeText(MoreActivity.this, R.string.no_app_store_installed, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.aboutus_view:
			Intent aboutIntent = new Intent(MoreActivity.this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.help_view:
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.cp_view:
			Intent changePsdIntent = new Intent(MoreActivity.this, ChangeActivity.class);
			startActivity(changePsdIntent);
			break;
		case R.id.mianze_view:
			Intent privacyIntent = new Intent(MoreActivity.this, DisclaimerActivity.class);
			// DisclaimerActivity gets the page to load in "url" and its heading in "title"; the
			// agreement row below works the same way.
			privacyIntent.putExtra("url", "http://update.vendor.example/docs/usb-camera-livestream-privacy-policy-en.html");
			privacyIntent.putExtra("title", getResources().getString(R.string.login_user_privacy));
			startActivity(privacyIntent);
			break;
		case R.id.user_agreement:
			Intent agreementIntent = new Intent(MoreActivity.this, DisclaimerActivity.class);
			agreementIntent.putExtra("url", "http://update.vendor.example/docs/usb-camera-livestream-useragreement-en.html");
			agreementIntent.putExtra("title", getResources().getString(R.string.login_user_privacy_user));
			startActivity(agreementIntent);
			break;
		case R.id.send_view:
			pdlg.show();
			// Zipping runs off the main thread so the UI stays responsive. ZipUtil receives the
			// handler, which shows the no_log toast when it gets message 1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ZipUtil ziputil = ZipUtil.getInstance(MoreActivity.this,
							AppUtil.getCachePath(AvsApplication.getApp()), handler);

					try {
						ziputil.addZipFile(AppUtil.getCachePath(AvsApplication.getApp()) + "/log/avs.log");
						ziputil.addZipFile(AppUtil.getCachePath(AvsApplication.getApp()) + "/log/avs_dmn.log");

						// Adds ich_run_0.log through ich_run_14.log, fifteen files, after the two
						// fixed logs.
						for (int i = 0; i < 15; i++) {
							String logName = "/log/ich_run_" + i + ".log";
							ziputil.addZipFile(AppUtil.getCachePath(AvsApplication.getApp()) + logName);
						}

						ziputil.zip();

					} catch (Exception e) {
						e.printStackTrace();
					}
					// This runs even if zipping threw, so startEmail is still tried; any failure
					// there shows the no_mail_app toast.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (pdlg != null)
									pdlg.dismiss();
								ziputil.startEmail();
							} catch (Exception e) {
								e.printStackTrace();
								showToast(R.string.no_mail_app);
							}

						}
					});
				}

			}).start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_hard:
			// commit writes synchronously on the main thread before the dialog closes.
			userInfo.edit().putString("mediacodec", "success").commit();

			break;
		case R.id.rb_soft:
			userInfo.edit().putString("mediacodec", "fail").commit();
			// Software mode also resets last_resolution to 1, using a second editor and a second
			// commit.
			userInfo.edit().putInt("last_resolution", 1).commit();
			break;
		}
	}

	private void showCodecDlg() {
		// The dialog is built once and reused, because changecodec_layout can have only one parent
		// and could not be attached to a second dialog.
		if (null == codecDlg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.change_codec_type);
			builder.setView(changecodec_layout);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The choice is already saved by onCheckedChanged, so OK only offers a
					// restart, and Cancel does not undo it.
					showCodecRebootDialog();
				}
			});
			builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			codecDlg = builder.create();
		}
		codecDlg.show();
	}

	/**
	 * show reboot dialog when the video codec type changed
	 */
	private void showCodecRebootDialog() {
		View layout = LayoutInflater.from(this).inflate(R.layout.codec_reboot_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title);
		builder.setView(layout);
		builder.setPositiveButton(R.string.rebootNow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends Constants.EXIT_AVS_ACTION, then closes this screen.
				sendBroadcast(new Intent(Constants.EXIT_AVS_ACTION));
				finish();
			}
		});
		builder.setNeutralButton(R.string.rebootLater, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Made while the activity is constructed on the main thread, so it uses the main looper and
	 * handleMessage can show a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(MoreActivity.this, R.string.no_log, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
