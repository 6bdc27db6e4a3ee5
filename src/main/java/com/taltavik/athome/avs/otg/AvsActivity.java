/*
 * Runs the main screen of a USB camera streaming app. On start it asks a server for an activation
 * symbol, then logs in through MyAvsHelper and opens the camera in UvcMediaSurfaceView at the
 * current resolution. Two Handlers carry the flow: handler takes camera and device events from the
 * surface view and the helper, and cmdHandler answers remote battery and resolution requests
 * through AvsCommandHandler, bringing the activity to the front before a switch. Capture,
 * recording capped at ten minutes, a seek-bar panel for camera parameters, a screen lock overlay
 * and update prompts are all driven from onClick and share fields such as uvcCamera,
 * currentResolution and mClose. Exit paths stop the heartbeat and call finish, and onDestroy then
 * releases receivers, the wake lock and the login before killing the process.
 */
package com.taltavik.athome.avs.otg;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hjq.permissions.XXPermissions;
import com.taltavik.athome.avs.otg.bean.AppUpdateInfoBean;
import com.taltavik.athome.avs.otg.bean.ReqBeanGetSymbolFromSN;
import com.taltavik.athome.avs.otg.bean.ResBeanGetSymbol;
import com.taltavik.athome.avs.otg.bean.VideoParamBean;
import com.taltavik.athome.avs.otg.command.AvsCommandHandler;
import com.taltavik.athome.avs.otg.common.CmdConstants;
import com.taltavik.athome.avs.otg.common.Constants;
import com.taltavik.athome.avs.otg.service.HeartbeatHandler;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.FileUtils;
import com.taltavik.athome.avs.otg.utils.LogcatShell;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.athome.avs.otg.utils.ZYDateUtils;
import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.rvs.streamer.constant.JpegType;
import com.taltavik.rvs.streamer.util.LogUtil;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.serenegiant.usb.UVCCamera;
import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.torralia.viewer.http.UserHttpApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The activity implements its own click, touch, seek-bar and fragment callbacks. Every
 * registration in setListener, setSeekBarListener and on the lock overlay points back here, and
 * the view id or state value picks the branch.
 */
public class AvsActivity extends BaseActivity implements View.OnClickListener, ActiveFragment.CustomEventListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MyActiveFragment.ActiveResult {
    private static final String TAG = "AvsActivity";

    private TextView cidView;
    private TextView pwdView;
    private TextView userView;
    private TextView statusView;
    private TextView deviceName;
    private ImageView barCodeView;
    private ImageView img_otg;
    private ContentResolver resolver;
    private ContentValues contentValues;

    private UvcMediaSurfaceView mMediaSurfaceView;
    private AlertDialog usbDialog;
    private Dialog mExitDialog;
    /**
     * Stays true until the first pre-draw pass after openCamera has resized camera_layout. Once it
     * is cleared, later passes leave the layout as first sized.
     */
    boolean isFirst = true;
    /**
     * Set to true only when activation returns result 1 in getSymbolFromSN. onDestroy calls logout
     * only in that case.
     */
    boolean isSDKInit;
    private Streamer streamer;
    private MyAvsHelper mMyAvsHelper;
    private AvsReceiver avsReceiver = new AvsReceiver();
    private ProgressDialog mWaitingDialog;
    private ProgressDialog saveVideoDlg;
    private Button email_autotrigger_1;
    private TextView create_qrcode;
    private RelativeLayout parent_bg;
    private RelativeLayout screen_off_view, recordLayout, camera_layout;
    /**
     * Set when the user confirms exit or an exit event arrives. If a recording is running, it is
     * stopped first, and the activity finishes once the save ends, either in the delayed task of
     * stopRecord or in the RECORD_COMPLETED branch of AvsReceiver.
     */
    private boolean mClose = false;
    private UsbDevice mUsbDevice;
    /**
     * Holds the "vendor-product" id of the camera, captured at each resolution switch. The next
     * attach compares against it to detect that a different camera was plugged in.
     */
    private String preUsbInfo;
    private LinearLayout ll_lock, ll_record, ll_capture, ll_watch, ll_param;
    private LinearLayout ll_videoparam_set_container;
    private ImageView iv_auto_wb, iv_auto_exposure, iv_auto_focse, iv_record;
    private SeekBar seekbar_brightness, seekbar_contrast, seekbar_hue, seekbar_saturation, seekbar_sharpness;
    private SeekBar seekbar_gamma, seekbar_white_balance, seekbar_blacklight, seekbar_gain, seekbar_exposure;
    private SeekBar seekbar_aperture, seekbar_focus, seekbar_zoom, seekbar_pan, seekbar_tilt, seekbar_roll;
    private TextView tv_close, tv_reset, tv_auto, tv_50hz, tv_60hz, tv_prohibit, tv_480, tv_720, tv_1080;
    private TextView tv_active_code, tv_active_secretkey;
    private UVCCamera uvcCamera;
    /**
     * Passed to setVideoParam in openCamera. The code shown here never changes it from 0.
     */
    private int currentFrameRate = 0;
    /**
     * False from a resolution switch until the camera reports open again. The ll_param branch
     * checks it, so the parameter panel cannot open while the camera is being reopened.
     */
    private boolean isCanSetVideoParam = true;
    /**
     * count, firClick and secClick hold the state of the double-tap detector in onTouch. They are
     * cleared by toastTask or by the second tap.
     */
    int count;
    long firClick;
    long secClick;
    /**
     * Holds the base path of the latest recording, album folder plus time stamp with no extension.
     * startRecord builds it.
     */
    String videoPath = "";
    private PowerManager.WakeLock wakelock;
    private ActiveFragment activeFragment;
    FragmentTransaction transaction;
    private MyActiveFragment myActiveFragment;
    private boolean isGrantedAudio;

    private HeartbeatHandler heartbeatHandler;
    AvsCommandHandler avsCommandHandler;
    /**
     * Holds a remote resolution request that waits until the activity is in front. isPutToFront
     * marks that it is pending, and onResume sends it and clears both.
     */
    private Message frontMessage;
    private boolean isPutToFront;
    /**
     * Posted for ten minutes after a recording starts. It checks isRecording again because the
     * user may already have stopped the recording by hand.
     */
    Runnable stopRecordTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaSurfaceView != null && mMediaSurfaceView.isRecording()) {
                stopRecord();
            }
        }
    };
    /**
     * Main-thread handler that UvcMediaSurfaceView and MyAvsHelper post to. It tracks the attached
     * camera and whether its parameters may be set, and it also runs the delayed tasks this
     * activity posts.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Constants.SHOW_QR_CODE:
                    parent_bg.setVisibility(View.VISIBLE);
                    break;
                case Constants.HIDE_QR_CODE:
                    parent_bg.setVisibility(View.GONE);
                    break;
                case Constants.CID_IS_NULL:// 没有cid
                    openDialogMessage(R.string.alert_title, R.string.avs_cid_null_tips, R.string.confirm_know_btn,
                            false);
                    break;
                // A switch reopens the camera. The current device id is kept for the attach
                // comparison, and the parameter panel is locked until USB_CAMERA_OPEN arrives.
                case Constants.USB_CAMERA_SWITCH_RESOLUTION:
                    mUsbDevice = mMediaSurfaceView.mUsbDevice;
                    if (mUsbDevice != null) {
                        int vendorId = mUsbDevice.getVendorId();
                        int productID = mUsbDevice.getProductId();
                        preUsbInfo = vendorId + "-" + productID;
                    }
                    isCanSetVideoParam = false;
                    break;
                // uvcCamera is read again from the surface view on each open. Capture, record and
                // the parameter panel all test this field for null before using it.
                case Constants.USB_CAMERA_OPEN:
                    uvcCamera = mMediaSurfaceView.getUVCCamera();
                    isCanSetVideoParam = true;
                    break;
                case Constants.USB_CAMERA_ATTACH:
                    if (img_otg.getVisibility() != View.GONE) {
                        img_otg.setVisibility(View.GONE);
                    }
                    // Each attach restarts the heartbeat with a new HeartbeatHandler, stopping any
                    // previous one first so two never run side by side.
                    mUsbDevice = mMediaSurfaceView.mUsbDevice;
                    if (mUsbDevice != null) {
                        if (heartbeatHandler != null) {
                            heartbeatHandler.stopHeartbeat();
                        }
                        heartbeatHandler = new HeartbeatHandler(AvsActivity.this);
                        heartbeatHandler.startHeartbeat();
                        // Example: a switch recorded "10-20", and then a camera with vendor 10 and
                        // product 30 attaches as "10-30", so the view falls back to 480P and
                        // tv_480 becomes selected. While preUsbInfo is still empty, because no
                        // switch has happened yet, no fallback is made.
                        String curUsbInfo = mUsbDevice.getVendorId() + "-" + mUsbDevice.getProductId();
                        //如果是不同设备，则设置默认分辨率为VIDEO_480P
                        if (!TextUtils.isEmpty(preUsbInfo) && !curUsbInfo.equals(preUsbInfo)) {
                            Log.i(TAG, "handleMessage: VIDEO_480P");
                            currentResolution = Constants.VIDEO_480P;
                            setResolutionState(tv_480);
                            mMediaSurfaceView.switchResolution(Constants.VIDEO_480P);
                        }
                    }
                    break;
                // On detach the OTG hint is shown and the camera is forgotten. videoParamBean is
                // dropped only when the hint was hidden, that is when a camera had been attached,
                // so the next camera's defaults are read afresh when the panel opens.
                case Constants.NO_DEVICE:
                    if (img_otg.getVisibility() != View.VISIBLE) {
                        img_otg.setVisibility(View.VISIBLE);
                        videoParamBean = null;
                    }
                    uvcCamera = null;
                    isCanSetVideoParam = true;
                    ll_videoparam_set_container.setVisibility(View.GONE);
                    break;
                case Constants.STOP_RECORD:
                    stopRecord();
                    break;
                // Codes 2003 to 2006 are sent to this handler by other classes. 2003 and 2004 set
                // the alarm button on and off, 2005 runs the audio-permission tip check, and 2006
                // starts the version check.
                case 2003:
                    updateAlarmView(true);
                    break;
                case 2004:
                    updateAlarmView(false);
                    break;
                case 2005:
                    isShowPermissionTip();
                    break;
                case 2006:
                    getAppVersion();
                    break;
            }
        }
    };

    /**
     * Holds the last video size read from the surface view as {width, height}. openCamera sets it
     * for the preview aspect, and cmdHandler sets it for the resolution reply.
     */
    private int[] size;

    /**
     * Runs 300 ms after a lone tap on the lock overlay. It resets the tap state and tells the user
     * that a double tap is needed to unlock.
     */
    Runnable toastTask = new Runnable() {
        @Override
        public void run() {
            count = 0;
            firClick = 0;
            secClick = 0;
            Toast.makeText(AvsActivity.this, getResources().getString(R.string.double_click_unclock), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * AvsCommandHandler receives this handler. Each remote request carries remoteCID and requestid
     * in its data bundle, and every reply sends both back so the remote side can match it.
     */
    Handler cmdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replies with the level last stored by the battery receiver. The value is 0 until
                // a battery broadcast has arrived.
                case CmdConstants.GET_BATTERYLEVEL_REQ:
                    avsCommandHandler.getBatteryRsp(msg.getData().getLong("remoteCID"),
                            msg.getData().getLong("requestid"), battery);
                    break;
                case CmdConstants.GET_CURRESOLUTION_REQ:
                    // Starts from the stored value (default 1) and then replaces it from the real
                    // video size, so the reply matches what is being streamed. Example: {1280,
                    // 720} gives RESOLUTION_HD, {640, 480} gives RESOLUTION_SD, and a null size
                    // keeps the stored value.
                    curResolution = PrefUtils.getInt(AvsActivity.this, "CurResolution", 1);
                    size = mMediaSurfaceView.getVideoSize();
                    //更新获取，避免状态与获取不同
                    if (size != null) {
                        if (size[0] == 1920 || size[1] == 1080) {
                            curResolution = Constants.RESOLUTION_FHD;
                        } else if (size[0] == 1280 || size[1] == 720) {
                            curResolution = Constants.RESOLUTION_HD;
                        } else {
                            curResolution = Constants.RESOLUTION_SD;
                        }
                    }
                    avsCommandHandler.getCurResolutionRsp(msg.getData().getLong("remoteCID"),
                            msg.getData().getLong("requestid"), curResolution);
                    break;
                case CmdConstants.SET_CURRESOLUTION_REQ:
                    // A switch here needs the activity in front. In the background, the request is
                    // copied into frontMessage under code 99999 and the activity is started, and
                    // onResume replays it. When the activity is already in front, the same copy is
                    // sent at once.
                    if (!isForeground(AvsActivity.this)) {
                        //如果不是前台显示，将activity置于前台显示
                        frontMessage = obtainMessage();
                        frontMessage.what = 99999;
                        frontMessage.arg1 = msg.arg1;
                        frontMessage.setData(msg.getData());
                        setTopApp(AvsActivity.this);
                    } else {
                        Message tempMessage = obtainMessage();
                        tempMessage.what = 99999;
                        tempMessage.arg1 = msg.arg1;
                        tempMessage.setData(msg.getData());
                        cmdHandler.sendMessage(tempMessage);
                    }
                    break;
                // Carries out a remote switch. lastT is updated even when a request is refused, so
                // each refused request restarts the 5 s window. Example: accepted at 0 s, refused
                // with 20001 at 3 s, refused again at 7 s (4 s after 3 s), accepted at 13 s.
                case 99999:
                    curT = System.currentTimeMillis();
                    //距上次请求不足5秒则不切换
                    if (curT - lastT < 5 * 1000) {
                        avsCommandHandler.setCurResolutionRsp(msg.getData().getLong("remoteCID"),
                                msg.getData().getLong("requestid"), 20001);
                    } else {
                        int requestedResolution = msg.arg1;
                        // Switches only when the request differs from the current size, and keeps
                        // the three buttons and the hidden panel in step the same way the tap
                        // handlers do.
                        if (requestedResolution == Constants.RESOLUTION_SD && currentResolution != Constants.VIDEO_480P) {
                            currentResolution = Constants.VIDEO_480P;
                            mMediaSurfaceView.switchResolution(currentResolution);
                            ll_videoparam_set_container.setVisibility(View.GONE);
                            tv_480.setSelected(true);
                            tv_720.setSelected(false);
                            tv_1080.setSelected(false);
                        } else if (requestedResolution == Constants.RESOLUTION_HD && currentResolution != Constants.VIDEO_720P) {
                            currentResolution = Constants.VIDEO_720P;
                            mMediaSurfaceView.switchResolution(currentResolution);
                            ll_videoparam_set_container.setVisibility(View.GONE);
                            tv_480.setSelected(false);
                            tv_720.setSelected(true);
                            tv_1080.setSelected(false);
                        } else if (requestedResolution == Constants.RESOLUTION_FHD && currentResolution != Constants.VIDEO_1080P) {
                            if (mMediaSurfaceView.support.contains("1920x1080")) {
                                currentResolution = Constants.VIDEO_1080P;
                                mMediaSurfaceView.switchResolution(currentResolution);
                                ll_videoparam_set_container.setVisibility(View.GONE);
                                tv_480.setSelected(false);
                                tv_720.setSelected(false);
                                tv_1080.setSelected(true);
                            }
                        }
                        // Replies 0 and stores the request when it can be served. A 1080P request
                        // on a camera whose support string lacks "1920x1080" gets reply 1 and
                        // leaves the stored value unchanged. A request equal to the current
                        // resolution still gets 0.
                        if (requestedResolution == Constants.RESOLUTION_FHD) {
                            if (mMediaSurfaceView.support.contains("1920x1080")) {
                                PrefUtils.putInt(AvsActivity.this, "CurResolution", requestedResolution);
                                avsCommandHandler.setCurResolutionRsp(msg.getData().getLong("remoteCID"),
                                        msg.getData().getLong("requestid"), 0);
                            } else {
                                avsCommandHandler.setCurResolutionRsp(msg.getData().getLong("remoteCID"),
                                        msg.getData().getLong("requestid"), 1);
                            }
                        } else {
                            PrefUtils.putInt(AvsActivity.this, "CurResolution", requestedResolution);
                            avsCommandHandler.setCurResolutionRsp(msg.getData().getLong("remoteCID"),
                                    msg.getData().getLong("requestid"), 0);
                        }
                    }
                    lastT = curT;
                    break;
            }
        }
    };
    /**
     * lastT and curT hold the times in ms of the previous and current remote switch requests.
     * lastT starts at 0, so the first request is never held back by the 5 s check.
     */
    long lastT;
    long curT;
    /**
     * Holds the protocol value (RESOLUTION_SD, HD or FHD) reported to the remote side. It is
     * separate from currentResolution, which holds the VIDEO_* size the view is opened at.
     */
    private int curResolution;

    // 分辨率切换
    private int currentResolution;
    /**
     * Battery percentage from the last ACTION_BATTERY_CHANGED broadcast.
     */
    private int battery;
    /**
     * registerBroadcast registers this receiver for several system actions. Only the battery
     * change is acted on: the level is stored (0 when the extra is absent) and logged when it is
     * below 5.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                battery = intent.getIntExtra("level", 0);
                if (battery < 5) {
                    Log.e("", "low power:" + battery);
                    LogUtil.writeLog("low power:" + battery);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
           getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg_light));
        }

        LogcatShell.writeLog(this);
        // Streamer singleton. It is used again by getSymbolFromSN, which calls initRecord when the
        // device turns out not to be activated.
        streamer = Streamer.getStreamer();

        cidView = (TextView) findViewById(R.id.cid_show);
        pwdView = (TextView) findViewById(R.id.athome_user_pass);
        userView = (TextView) findViewById(R.id.athome_user_name);
        statusView = (TextView) findViewById(R.id.logState);
        deviceName = (TextView) findViewById(R.id.deviceName);
        barCodeView = (ImageView) findViewById(R.id.qrcode_img);
        img_otg = (ImageView) findViewById(R.id.img_otg);
        create_qrcode = (TextView) findViewById(R.id.create_qrcode);
        create_qrcode.setOnClickListener(this);

        screen_off_view = (RelativeLayout) findViewById(R.id.screen_off_view);
        screen_off_view.setOnTouchListener(this);

        recordLayout = (RelativeLayout) findViewById(R.id.recording);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.opt).setVisibility(View.GONE);
        parent_bg = (RelativeLayout) findViewById(R.id.parent_bg);
        parent_bg.setOnClickListener(this);

        email_autotrigger_1 = (Button) findViewById(R.id.email_autotrigger_1);
        tv_active_code = (TextView) findViewById(R.id.tv_active_code);
        tv_active_secretkey = (TextView) findViewById(R.id.tv_active_secretkey);
        camera_layout = (RelativeLayout) findViewById(R.id.camera_layout);
        initVideoParamView();
        setListener();
        //init broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.EXIT);
        intentFilter.addAction(Constants.RECORD_COMPLETED);
        intentFilter.addAction(Constants.SHOW_FRAMERATE);
        intentFilter.addAction(Constants.CHANGE_USERINFO_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(avsReceiver, intentFilter);

        registerBroadcast();


        // Starts at 480P, which matches tv_480 being preselected in initVideoParamView.
        currentResolution = Constants.VIDEO_480P;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, so streaming
        // continues. It is held until onDestroy releases it.
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "working");
        wakelock.acquire();

        // A single saving dialog is reused by every stopRecord. It cannot be cancelled or
        // dismissed by touch, so the user waits for the save.
        saveVideoDlg = new ProgressDialog(this);
        saveVideoDlg.setMessage(getResources().getString(R.string.saving));
        saveVideoDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        saveVideoDlg.setCancelable(false);
        saveVideoDlg.setIndeterminate(true);
        saveVideoDlg.setCanceledOnTouchOutside(false);

        mMediaSurfaceView = (UvcMediaSurfaceView) findViewById(R.id.cameraView);
        // The handler is set before the camera is opened, so attach, open and detach events reach
        // it.
        mMediaSurfaceView.setHandler(handler);

        mMyAvsHelper = MyAvsHelper.getInstance(getApplicationContext());
        mMyAvsHelper.setViews(cidView, userView, pwdView, statusView, deviceName, barCodeView);
        mMyAvsHelper.setHandler(handler);
        // AvsCommandHandler delivers remote requests to cmdHandler, which replies through the same
        // handler object.
        avsCommandHandler = AvsCommandHandler.getInstance(this, cmdHandler);

        // 版本升级
        requestUpdateCheckVersion(PrefUtils.getString(this, "cid"));
        // Starts the activation request. Its result decides the login mode and ends by opening the
        // camera.
        getSymbolFromSN();
        resolver = getContentResolver();
        contentValues = new ContentValues();

        // The prompt is shown only when the overlay permission is missing, and
        // showAlertPermissionTip may still skip it because of the "Remind" preference.
        if (XXPermissions.isGranted(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
        } else {
            showAlertPermissionTip();//根据情况弹出提示框
        }
    }

    /**
     * Must run after initVideoParamView, which assigns every view used here. Seek bars are
     * attached separately, and only while the parameter panel is open.
     */
    private void setListener() {
        tv_active_code.setOnClickListener(this);
        tv_active_secretkey.setOnClickListener(this);

        tv_480.setOnClickListener(this);
        tv_720.setOnClickListener(this);
        tv_1080.setOnClickListener(this);
        ll_lock.setOnClickListener(this);
        ll_record.setOnClickListener(this);
        ll_capture.setOnClickListener(this);
        ll_watch.setOnClickListener(this);
        ll_param.setOnClickListener(this);

        iv_auto_wb.setOnClickListener(this);
        iv_auto_focse.setOnClickListener(this);
        iv_auto_exposure.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_auto.setOnClickListener(this);
        tv_50hz.setOnClickListener(this);
        tv_60hz.setOnClickListener(this);
        tv_prohibit.setOnClickListener(this);


    }

    /**
     * Binds the buttons, power-line options and seek bars. 50 Hz is preselected until the camera's
     * real value is read when the panel opens.
     */
    private void initVideoParamView() {
        ll_lock = (LinearLayout) findViewById(R.id.ll_lock);
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_capture = (LinearLayout) findViewById(R.id.ll_capture);
        ll_watch = (LinearLayout) findViewById(R.id.ll_watch);
        ll_param = (LinearLayout) findViewById(R.id.ll_param);
        ll_videoparam_set_container = (LinearLayout) findViewById(R.id.ll_videoparam_set_container);
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_480 = (TextView) findViewById(R.id.tv_480);
        tv_480.setSelected(true);
        tv_720 = (TextView) findViewById(R.id.tv_720);
        tv_1080 = (TextView) findViewById(R.id.tv_1080);
        tv_prohibit = (TextView) findViewById(R.id.tv_prohibit);
        tv_50hz = (TextView) findViewById(R.id.tv_50hz);
        tv_60hz = (TextView) findViewById(R.id.tv_60hz);
        tv_auto = (TextView) findViewById(R.id.tv_auto);
        setPowerLine(tv_50hz);

        seekbar_brightness = (SeekBar) findViewById(R.id.seekbar_brightness);
        seekbar_contrast = (SeekBar) findViewById(R.id.seekbar_contrast);
        seekbar_hue = (SeekBar) findViewById(R.id.seekbar_hue);
        seekbar_saturation = (SeekBar) findViewById(R.id.seekbar_saturation);
        seekbar_sharpness = (SeekBar) findViewById(R.id.seekbar_sharpness);
        seekbar_gamma = (SeekBar) findViewById(R.id.seekbar_gamma);
        seekbar_white_balance = (SeekBar) findViewById(R.id.seekbar_white_balance);
        seekbar_blacklight = (SeekBar) findViewById(R.id.seekbar_blacklight);
        seekbar_gain = (SeekBar) findViewById(R.id.seekbar_gain);
        seekbar_exposure = (SeekBar) findViewById(R.id.seekbar_exposure);
        seekbar_aperture = (SeekBar) findViewById(R.id.seekbar_aperture);
        seekbar_aperture.setEnabled(false); // no camera value is read or set for it
        seekbar_focus = (SeekBar) findViewById(R.id.seekbar_focus);
        seekbar_zoom = (SeekBar) findViewById(R.id.seekbar_zoom);
        seekbar_pan = (SeekBar) findViewById(R.id.seekbar_pan);
        seekbar_tilt = (SeekBar) findViewById(R.id.seekbar_tilt);
        seekbar_roll = (SeekBar) findViewById(R.id.seekbar_roll);

        iv_auto_wb = (ImageView) findViewById(R.id.iv_auto_wb);
        iv_auto_wb = (ImageView) findViewById(R.id.iv_auto_wb);
        iv_auto_wb = (ImageView) findViewById(R.id.iv_auto_wb);
        iv_auto_wb = (ImageView) findViewById(R.id.iv_auto_wb);
        iv_auto_exposure = (ImageView) findViewById(R.id.iv_auto_exposure);
        iv_auto_focse = (ImageView) findViewById(R.id.iv_auto_focse);
        iv_record = (ImageView) findViewById(R.id.iv_record);
    }

    /**
     * Treats the four power-line views as a radio group. All are cleared before one is selected,
     * so exactly one appears selected afterwards.
     */
    private void setPowerLine(TextView tv_select) {
        tv_prohibit.setSelected(false);
        tv_50hz.setSelected(false);
        tv_60hz.setSelected(false);
        tv_auto.setSelected(false);
        tv_select.setSelected(true);
    }

    /**
     * Reached through message 2005. The tip appears only when RECORD_AUDIO is not granted and the
     * user has not chosen "don't remind", which is stored as isShowPermissionTip false.
     */
    private void isShowPermissionTip() {
        isGrantedAudio = XXPermissions.isGranted(this, Manifest.permission.RECORD_AUDIO);
        if (!isGrantedAudio) {
            //显示没有录音权限的提示框
            boolean isShowPermissionTip = PrefUtils.getBoolean(getApplicationContext(), "isShowPermissionTip", true);
            if (isShowPermissionTip) {
                showPermissionTip();
            }
        }
    }

    //显示拍照、录屏功能失效的提示
    private void showPermissionTip() {
        // The "don't remind" button saves isShowPermissionTip false, so later checks skip the
        // dialog. The OK button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_title));
        builder.setMessage(R.string.per_tip_alert);
        builder.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.setting_bind_alert_unremind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PrefUtils.putBoolean(getApplicationContext(), "isShowPermissionTip", false);
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPutToFront && frontMessage != null && cmdHandler != null) {
            cmdHandler.sendMessageDelayed(frontMessage, 1500);
            isPutToFront = false;
            frontMessage = null;
        }
    }

    /**
     * 判断应用是否处于前台显示
     *
     * @param context
     * @return
     */
    public boolean isForeground(Context context) {
        // Returns true only when a running process with this app's process name is at
        // IMPORTANCE_FOREGROUND. A null or empty process list gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null && list.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo process : list) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process
                        .processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets isPutToFront before starting this activity by explicit component, so the onResume that
     * follows knows a request is waiting.
     */
    public void setTopApp(Context context) {
        isPutToFront = true;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), AvsActivity.class.getName()));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // Marks the app as running in the background only while the camera is open. Exit paths
        // reset this mark to false.
        super.onPause();
        if (AvsApplication.isCameraOpen()) {
            AvsApplication.setIsRunningBack(true);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onDestroy() {
        try {
            if (mMediaSurfaceView != null) {
                mMediaSurfaceView.closeCamera();
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(avsReceiver);

            unregisterReceiver(receiver);
            unregisterReceiver(versionUpgradeReceiver);

            if (wakelock != null) {
                wakelock.release();
                wakelock = null;
            }
            if (isSDKInit) {
                mMyAvsHelper.logout();
            }
            super.onDestroy();
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            LogUtil.writeLog("Close Exception:" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Capture, record and the parameter panel first require an attached
        // camera, and the power-line and auto toggles call uvcCamera directly.
        switch (v.getId()) {
            case R.id.back:
                startActivity(new Intent(this, MoreActivity.class));
                break;
            case R.id.parent_bg:
                handler.sendEmptyMessage(Constants.HIDE_QR_CODE);
                break;
            case R.id.create_qrcode:
                // An activated device shows its QR image. A device that is not activated opens the
                // activation dialog in mode "3", the same mode as the secret-key entry.
                if (PrefUtils.getBoolean(getApplicationContext(), "have_actived")) {
                    // 生成扫此二维码进行远程界面
                    mMyAvsHelper.setImage();
                    if (XXPermissions.isGranted(AvsActivity.this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {

                    } else {
                        showAlertPermissionTip();//根据情况弹出提示框
                    }
                } else {
                    // 生成扫此二维码进行远程界面
                    if (myActiveFragment == null) {
                        myActiveFragment = new MyActiveFragment();
                    }
                    myActiveFragment.setActiveResult(this);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "3");
                    myActiveFragment.setArguments(bundle);
                    // The isAdded check stops a quick second tap from showing the same fragment
                    // twice.
                    if (!myActiveFragment.isAdded()) {
                        myActiveFragment.show(getFragmentManager(), "MyActiveFragment");
                    }
                }
                break;

            case R.id.ll_lock:
                ScreenOff();
                break;
            case R.id.ll_capture:
                // uvcCamera is null until USB_CAMERA_OPEN and again after NO_DEVICE. In that case
                // a toast asks for a camera and nothing else happens.
                if (uvcCamera == null) {
                    Toast.makeText(AvsActivity.this, R.string.insert_camera, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 拍照
                captureImage();
                break;
            case R.id.ll_record:
                if (uvcCamera == null) {
                    Toast.makeText(AvsActivity.this, R.string.insert_camera, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 录像
                recordVideo();
                break;
            case R.id.ll_watch:
                Intent intent = new Intent(this, LocalVideoActivity.class);
                intent.putExtra("path", FileUtils.getAlbumPath(this));
                startActivity(intent);
                break;
            case R.id.ll_param:
                if (uvcCamera == null) {
                    Toast.makeText(AvsActivity.this, R.string.insert_camera, Toast.LENGTH_SHORT).show();
                    return;
                }
                //设置视频参数
                if (ll_videoparam_set_container.getVisibility() == View.GONE && isCanSetVideoParam) {
                    ll_videoparam_set_container.setVisibility(View.VISIBLE);
                    getVideoParam();
                    setSeekBarListener(true);
                }
                break;
            case R.id.tv_close:
                // Detaching the listeners on close means later programmatic progress changes never
                // reach the camera.
                ll_videoparam_set_container.setVisibility(View.GONE);
                setSeekBarListener(false);
                break;
            case R.id.tv_50hz:
                // Power-line codes sent to the camera are 0 off, 1 for 50 Hz, 2 for 60 Hz and 3
                // for auto. setSeekBarProgress and reSetParam read the codes back with the same
                // mapping and show any other value as auto.
                setPowerLine(tv_50hz);
                uvcCamera.setPowerlineFrequency(1);
                break;
            case R.id.tv_60hz:
                setPowerLine(tv_60hz);
                uvcCamera.setPowerlineFrequency(2);
                break;
            case R.id.tv_prohibit:
                setPowerLine(tv_prohibit);
                uvcCamera.setPowerlineFrequency(0);
                break;
            case R.id.tv_auto:
                uvcCamera.setPowerlineFrequency(3);
                setPowerLine(tv_auto);
                break;
            case R.id.iv_auto_wb:
                // The toggle state lives in fields that are first set from the camera when the
                // panel reads its values. Each tap flips the state and mirrors it on the icon.
                autoWhiteBalance = !autoWhiteBalance;
                uvcCamera.setAutoWhiteBlance(autoWhiteBalance);
                iv_auto_wb.setSelected(autoWhiteBalance);
                break;
            case R.id.iv_auto_exposure:
                autoExposure = !autoExposure;
                iv_auto_exposure.setSelected(autoExposure);
                break;
            case R.id.iv_auto_focse:
                autoFocus = !autoFocus;
                uvcCamera.setAutoFocus(autoFocus);
                iv_auto_focse.setSelected(autoFocus);
                break;
            case R.id.screen_off_view:
                if (screen_off_view.getVisibility() == View.VISIBLE) {
                    ScreenOn();
                }
                break;
            case R.id.tv_480:
                // Each resolution button switches only when its size is not already current. It
                // then hides the panel, because parameters are read afresh from the reopened
                // camera.
                if (currentResolution != Constants.VIDEO_480P) {
                    currentResolution = Constants.VIDEO_480P;
                    setResolutionState(tv_480);
                    mMediaSurfaceView.switchResolution(currentResolution);
                    ll_videoparam_set_container.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_720:
                if (currentResolution != Constants.VIDEO_720P) {
                    currentResolution = Constants.VIDEO_720P;
                    setResolutionState(tv_720);
                    mMediaSurfaceView.switchResolution(currentResolution);
                    ll_videoparam_set_container.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_1080:
                // 1080P is offered only when the surface view's support string contains
                // "1920x1080". Otherwise a toast is shown and the selection stays as it was.
                if (mMediaSurfaceView.support.contains("1920x1080")) {
                    if (currentResolution != Constants.VIDEO_1080P) {
                        currentResolution = Constants.VIDEO_1080P;
                        setResolutionState(tv_1080);
                        mMediaSurfaceView.switchResolution(Constants.VIDEO_1080P);
                        ll_videoparam_set_container.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this, R.string.unsupport_resolutin, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_reset:
                reSetParam();
                break;
            case R.id.tv_active_code:
                if (myActiveFragment == null) {
                    myActiveFragment = new MyActiveFragment();
                }
                Bundle bundle1 = new Bundle();
                // Mode "2" opens the activation-code form; mode "3" (below) opens the secret-key
                // form. Both report back through onActiveCodeListener or
                // onActiveSecretKeyListener.
                bundle1.putString("type", "2");
                myActiveFragment.setActiveResult(this);
                myActiveFragment.setArguments(bundle1);
                if (!myActiveFragment.isAdded()) {
                    myActiveFragment.show(getFragmentManager(), "MyActiveFragment");
                }
                break;
            case R.id.tv_active_secretkey:
                if (myActiveFragment == null) {
                    myActiveFragment = new MyActiveFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("type", "3");
                myActiveFragment.setActiveResult(this);
                myActiveFragment.setArguments(bundle);
                if (!myActiveFragment.isAdded()) {
                    myActiveFragment.show(getFragmentManager(), "MyActiveFragment");
                }
                break;
        }
    }

    /* 根据情况弹出提示框 */
    private void showAlertPermissionTip() {
        // Stores the "don't remind" choice in the "Remind" preferences under "show". The OK button
        // opens this app's system settings page, where the permission can be granted.
        SharedPreferences shared = getSharedPreferences("Remind", Context.MODE_PRIVATE);
        boolean showRemind = shared.getBoolean("show", true);
        if (!showRemind) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_title));
        builder.setMessage(R.string.per_tip_alert);
        builder.setNegativeButton(R.string.setting_bind_alert_unremind, (dialog, which) -> {
            shared.edit().putBoolean("show", false).commit();
            dialog.dismiss();
        });

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        });

        builder.show();
    }

    /**
     * Same radio-group pattern as setPowerLine, applied to the three resolution buttons.
     */
    private void setResolutionState(TextView tv) {
        tv_480.setSelected(false);
        tv_720.setSelected(false);
        tv_1080.setSelected(false);
        tv.setSelected(true);
    }

    /**
     * isResetParam stays true while the bars are moved back to the stored defaults, so
     * onProgressChanged writes nothing. The camera's own reset calls then restore the hardware.
     * The bars use values from videoParamBean, which setDefaultVideoParam fills the first time the
     * panel opens for a camera.
     */
    private void reSetParam() {
        isResetParam = true;
        seekbar_brightness.setProgress(videoParamBean.getBrightness());
        seekbar_contrast.setProgress(videoParamBean.getContrast());
        seekbar_hue.setProgress(videoParamBean.getHue());
        seekbar_saturation.setProgress(videoParamBean.getSaturation());
        seekbar_sharpness.setProgress(videoParamBean.getSharpness());
        seekbar_gamma.setProgress(videoParamBean.getGamma());
        seekbar_white_balance.setProgress(videoParamBean.getWhiteBlance());
        seekbar_blacklight.setProgress(videoParamBean.getBackLight());
        seekbar_gain.setProgress(videoParamBean.getGain());
        seekbar_exposure.setProgress(videoParamBean.getExposure());
        seekbar_focus.setProgress(videoParamBean.getFocus());
        seekbar_zoom.setProgress(videoParamBean.getZoom());
        seekbar_pan.setProgress(videoParamBean.getPan());
        seekbar_tilt.setProgress(videoParamBean.getTilt());
        seekbar_roll.setProgress(videoParamBean.getRoll());

        uvcCamera.resetBrightness();
        uvcCamera.resetContrast();
        uvcCamera.resetHue();
        uvcCamera.resetSaturation();
        uvcCamera.resetSharpness();
        uvcCamera.resetGamma();
        uvcCamera.resetWhiteBlance();
        uvcCamera.resetBackLight();
        uvcCamera.resetGain();
        uvcCamera.resetExposure();
        uvcCamera.resetFocus();
        uvcCamera.resetZoom();
        uvcCamera.resetPan();
        uvcCamera.resetTilt();
        uvcCamera.resetRoll();
        // The power-line option is not reset by the camera. The stored frequency is written back
        // and the matching option selected, using the same code mapping as the tap handlers.
        frequency = videoParamBean.getPowerlineFrequency();
        uvcCamera.setPowerlineFrequency(frequency);
        if (frequency == 0) {
            setPowerLine(tv_prohibit);
        } else if (frequency == 1) {
            setPowerLine(tv_50hz);
        } else if (frequency == 2) {
            setPowerLine(tv_60hz);
        } else {
            setPowerLine(tv_auto);
        }
        isResetParam = false;
    }

    /**
     * Attaches or detaches all 16 bars together. Detaching while the panel is closed keeps
     * progress changes made by code from reaching the camera.
     */
    private void setSeekBarListener(boolean flag) {
        if (flag) {
            seekbar_brightness.setOnSeekBarChangeListener(this);
            seekbar_contrast.setOnSeekBarChangeListener(this);
            seekbar_hue.setOnSeekBarChangeListener(this);
            seekbar_saturation.setOnSeekBarChangeListener(this);
            seekbar_sharpness.setOnSeekBarChangeListener(this);
            seekbar_gamma.setOnSeekBarChangeListener(this);
            seekbar_white_balance.setOnSeekBarChangeListener(this);
            seekbar_blacklight.setOnSeekBarChangeListener(this);
            seekbar_gain.setOnSeekBarChangeListener(this);
            seekbar_exposure.setOnSeekBarChangeListener(this);
            seekbar_aperture.setOnSeekBarChangeListener(this);
            seekbar_focus.setOnSeekBarChangeListener(this);
            seekbar_zoom.setOnSeekBarChangeListener(this);
            seekbar_pan.setOnSeekBarChangeListener(this);
            seekbar_tilt.setOnSeekBarChangeListener(this);
            seekbar_roll.setOnSeekBarChangeListener(this);
        } else {
            seekbar_brightness.setOnSeekBarChangeListener(null);
            seekbar_contrast.setOnSeekBarChangeListener(null);
            seekbar_hue.setOnSeekBarChangeListener(null);
            seekbar_saturation.setOnSeekBarChangeListener(null);
            seekbar_sharpness.setOnSeekBarChangeListener(null);
            seekbar_gamma.setOnSeekBarChangeListener(null);
            seekbar_white_balance.setOnSeekBarChangeListener(null);
            seekbar_blacklight.setOnSeekBarChangeListener(null);
            seekbar_gain.setOnSeekBarChangeListener(null);
            seekbar_exposure.setOnSeekBarChangeListener(null);
            seekbar_aperture.setOnSeekBarChangeListener(null);
            seekbar_focus.setOnSeekBarChangeListener(null);
            seekbar_zoom.setOnSeekBarChangeListener(null);
            seekbar_pan.setOnSeekBarChangeListener(null);
            seekbar_tilt.setOnSeekBarChangeListener(null);
            seekbar_roll.setOnSeekBarChangeListener(null);
        }
    }

    /**
     * Hides the lock overlay and leaves full-screen mode. It is reached by a quick double tap on
     * the overlay or by Back.
     */
    private void ScreenOn() {
        LogUtil.writeLog("ScreenOn");
        screen_off_view.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏设置
    }

    /**
     * Covers the UI with the lock overlay in full screen. onTouch consumes every touch on the
     * overlay, so the controls beneath cannot be used until it is unlocked.
     */
    private void ScreenOff() {
        LogUtil.writeLog("ScreenOff");
        screen_off_view.setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
    }

    private void captureImage() {
        boolean success = true;
        // Example name: album folder, then "/", the ZYDateUtils time stamp and "_capture.jpg". A
        // new file is created before the frame is taken.
        String imagePath = FileUtils.getAlbumPath(this) + "/" + ZYDateUtils.getTime() + "_capture.jpg";
        FileOutputStream fos = null;
        File file = new File(imagePath);
        try {
            fos = new FileOutputStream(file);
            // Takes a frame from the stream and writes it as JPEG at quality 100. The bitmap is
            // recycled once it has been written.
            Bitmap bitmap = mMediaSurfaceView.capture(JpegType.NORMAL);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                bitmap.recycle();
            } else {
                // 没有截到图像时不刷新相册也不提示
                file.delete();
                return;
            }
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //通知相册刷新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///" + imagePath)));
        if (success) {
            showToast(getResources().getString(R.string.warnning_save_successfully));
        } else {
            showToast(getResources().getString(R.string.warnning_save_photo_failed));
        }
    }

    private void recordVideo() {
        // Any pending auto-stop is cancelled first, so a timer left from an earlier recording
        // cannot cut the new one short. 600000 ms is the ten-minute limit.
        handler.removeCallbacks(stopRecordTask);
        if (mMediaSurfaceView != null && mMediaSurfaceView.isRecording()) {
            stopRecord();
        } else {
            startRecord();
            // 录像10分钟后自动停止
            handler.postDelayed(stopRecordTask, 600000L);
        }
    }

    private void startRecord() {
        // The path has no extension; startMP4Record receives it as given. The UI switches to
        // recording only when the start succeeds.
        videoPath = FileUtils.getAlbumPath(this) + "/" + ZYDateUtils.getTime();
        if (mMediaSurfaceView.startMP4Record(videoPath)) {
            recordLayout.setVisibility(View.VISIBLE);
            iv_record.setSelected(true);
            setControlsClickable(false);
        }
    }

    /**
     * Capture, album and the parameter panel are disabled during recording. Lock and record stay
     * usable, so the user can still stop the recording.
     */
    private void setControlsClickable(boolean clickable) {
        ll_capture.setClickable(clickable);
        ll_watch.setClickable(clickable);
        ll_param.setClickable(clickable);
    }

    private void stopRecord() {
        // The saving dialog stays up for about 1 s after stopMP4Record returns. The
        // RECORD_COMPLETED broadcast may also dismiss it sooner.
        saveVideoDlg.show();
        if (mMediaSurfaceView.stopMP4Record()) {
            showToast(getResources().getString(R.string.warnning_save_successfully));
        } else {
            showToast(getResources().getString(R.string.warnning_save_movie_failed));
        }
        recordLayout.setVisibility(View.GONE);
        iv_record.setSelected(false);
        setControlsClickable(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveVideoDlg.dismiss();
                if (mClose) { // Exit was confirmed while recording: close once the video is saved
                    finish();
                }
            }
        }, 1000);

    }

    private void showExitDlg() {
        // The dialog is built once and then reused. Confirming stops the heartbeat and sets
        // mClose, then either stops a running recording, which finishes after the save, or
        // finishes at once.
        if (mExitDialog != null) {
            mExitDialog.show();
        } else {
            String title = getString(R.string.exit) + getString(R.string.at_home_streamer) + "?";
            mExitDialog = new AlertDialog.Builder(this).setTitle(title)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AvsApplication.setIsRunningBack(false);
                            try {
                                if (heartbeatHandler != null) {
                                    //结束心跳
                                    heartbeatHandler.stopHeartbeat();
                                    heartbeatHandler = null;
                                }
                                mClose = true;
                                if (mMediaSurfaceView != null && mMediaSurfaceView.isRecording()) {
                                    stopRecord();
                                } else {
                                    finish();
                                }
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            mExitDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (screen_off_view.getVisibility() == View.VISIBLE) {
            ScreenOn();
        } else {
            showExitDlg();
        }
    }

    //获取APP版本，检查是否显示升级提示
    private void getAppVersion() {
        try {
            // MessageFormat fills placeholders {0} to {7} in order: the two ids, the stored cid,
            // region 1, device language, app version name, OS release and brand.
            String urlString = MessageFormat.format("http://update.vendor.example/api/version.php?company_id={0}&app_id={1}&cid={2}&region={3}&language={4}&current_version={5}&os_version={6}&brand={7}", "YOUR_COMPANY_ID", "YOUR_APP_ID", PrefUtils.getString(this, "cid"), 1, CommonUtil.getLocalLanguage(this),CommonUtil.getVersionName(this), Build.VERSION.RELEASE, Build.BRAND);
            Log.i(TAG, "getAppVersion--versionUrl: "+urlString);
            Request request = new Request.Builder()
                    .url(urlString)
                    .build();

            OkHttpClient httpClient = new OkHttpClient();
            // OkHttp runs the call off the main thread. Failures and setup exceptions are only
            // logged or ignored, so a failed check shows nothing.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "onFailure: "+e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.i(TAG, "onResponse---result: "+result);
                    final AppUpdateInfoBean updateInfoBean = JsonSerializer.deSerialize(result, AppUpdateInfoBean.class);
                    //延迟执行显示操作
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showUpgrade(updateInfoBean);
                        }
                    },2*1000);
                }
            });
        } catch (Exception e1) {}
    }

    private void showUpgrade(AppUpdateInfoBean updateInfoBean){
        // Returns without a prompt when the bean is null or either version field is missing.
        if(updateInfoBean == null){
            return;
        }

        String latestVersion = updateInfoBean.getLatestVersion();
        String minimumVersion = updateInfoBean.getMinimumVersion();
        String upgradeInfo = updateInfoBean.getUpgradeInfo();
        String curVersion = CommonUtil.getVersionName(this);
        if(latestVersion== null || minimumVersion ==null){
            return;
        }
        int latestVerNum = CommonUtil.getVersionNum(latestVersion);
        int minimumVerNum = CommonUtil.getVersionNum(minimumVersion);
        int curVerNum = CommonUtil.getVersionNum(curVersion);
        // Versions are compared as numbers from CommonUtil.getVersionNum. If it gives minimum 100
        // and latest 120, a current 110 gets an optional prompt (unless muted in "UpGradeTip"), 90
        // gets a forced one, and 120 or above gets none.
        if(curVerNum >= minimumVerNum && curVerNum < latestVerNum){
            //可选升级
            //没有选择不再提示时才会弹出
            SharedPreferences sp = getSharedPreferences("UpGradeTip", MODE_PRIVATE);
            boolean isShow = sp.getBoolean("isShow", true);
            if(isShow){
                showUpGradeTip(true,upgradeInfo,updateInfoBean.getDownloadUrl());
            }
        }else if(curVerNum < minimumVerNum){
            //强制升级
            showUpGradeTip(false,upgradeInfo,updateInfoBean.getDownloadUrl());
        }
    }

    private void showUpGradeTip(boolean isTwoChoice,String upgradeInfo,final String downLoadUrl){
        // Builds the update dialog, which cannot be cancelled. When isTwoChoice is false, the
        // cancel option and its indicator are hidden, leaving only the update button, so the
        // forced prompt cannot be dismissed without updating.
        final Dialog dialog = new Dialog(this,R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_upgrade_tip,null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        ImageView iv_indicate = (ImageView) view.findViewById(R.id.iv_indicate);

        //显示可选升级的布局
        tv_msg.setText(upgradeInfo);
        if(!isTwoChoice){
            tv_cancle.setVisibility(View.GONE);
            iv_indicate.setVisibility(View.GONE);

        }
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
        //选择不再提示
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //保存不再提示的状态
                SharedPreferences sp = getSharedPreferences("UpGradeTip", MODE_PRIVATE);
                // "Don't remind" mutes only the optional prompt. The forced prompt in showUpgrade
                // ignores this flag.
                sp.edit().putBoolean("isShow",false).apply();
            }
        });
        //选择前往升级
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Opens the store page for this package through a market URI. If no app can
                    // handle it, the exception is only printed.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is half the screen width, e.g. 960 px on a screen 1920 px wide, and its
        // background is transparent so the custom layout shapes it.
        lp.width = CommonUtil.getPixelsWidth(this)*1/2;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


    }

    private void updateAlarmView(boolean alarmSet) {
        // Swaps the alarm button's icon, label and color between its on and off looks. Messages
        // 2003 and 2004 call it.
        if (alarmSet) {
            Drawable drawable = getResources().getDrawable(R.drawable.notify_on);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            email_autotrigger_1.setCompoundDrawables(drawable, null, null, null);
            email_autotrigger_1.setText(R.string.alarmEnable);
            email_autotrigger_1.setTextColor(getResources().getColor(R.color.autotrigger_on));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.notify_off);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            email_autotrigger_1.setCompoundDrawables(drawable, null, null, null);
            email_autotrigger_1.setText(R.string.alarmDisable);
            email_autotrigger_1.setTextColor(getResources().getColor(R.color.autotrigger_off));
        }
    }

    /**
     * autoExposure, autoFocus and autoWhiteBalance mirror the camera's auto toggles. The last two
     * are read from the camera in setSeekBarProgress.
     */
    private boolean autoExposure;
    private boolean autoFocus;
    private boolean autoWhiteBalance;
    /**
     * True only while reSetParam moves the bars, so onProgressChanged does not write those values
     * to the camera.
     */
    private boolean isResetParam;
    /**
     * Last power-line code read or restored: 0 off, 1 for 50 Hz, 2 for 60 Hz, anything else auto.
     */
    private int frequency;

    private void openCamera() {

        // Each size is opened with its own bitrate constant, currentFrameRate and a per-size value
        // of 30, 25, 15 or 10 going from 320P up to 1080P, with the time watermark on. Any other
        // currentResolution opens nothing.
        switch (currentResolution) {
            case Constants.VIDEO_320P:
                mMediaSurfaceView.setVideoParam(UvcMediaSurfaceView.VIDEO_BITRATE_320, currentFrameRate, 30);
                mMediaSurfaceView.enableTimeWatermark(true);
                mMediaSurfaceView.openCamera(UvcMediaSurfaceView.VideoSize.VIDEO_320P, 2);
                break;
            case Constants.VIDEO_480P:
                mMediaSurfaceView.setVideoParam(UvcMediaSurfaceView.VIDEO_BITRATE_480, currentFrameRate, 25);
                mMediaSurfaceView.enableTimeWatermark(true);
                mMediaSurfaceView.openCamera(UvcMediaSurfaceView.VideoSize.VIDEO_480P, 2);
                break;
            case Constants.VIDEO_720P:
                mMediaSurfaceView.setVideoParam(UvcMediaSurfaceView.VIDEO_BITRATE_720, currentFrameRate, 15);
                mMediaSurfaceView.enableTimeWatermark(true);
                mMediaSurfaceView.openCamera(UvcMediaSurfaceView.VideoSize.VIDEO_720P, 2);
                break;
            case Constants.VIDEO_1080P:
                mMediaSurfaceView.setVideoParam(UvcMediaSurfaceView.VIDEO_BITRATE_1080, currentFrameRate, 10);
                mMediaSurfaceView.enableTimeWatermark(true);
                mMediaSurfaceView.openCamera(UvcMediaSurfaceView.VideoSize.VIDEO_1080P, 2);
                break;
        }
        size = mMediaSurfaceView.getVideoSize();

        //调整预览区域适应视频长宽
        mMediaSurfaceView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(isFirst){
                    int mediaSurfaceHeight = mMediaSurfaceView.getMeasuredHeight();
                    int mediaSurfaceWidth = mMediaSurfaceView.getMeasuredWidth();
                    float mediaRatio = mediaSurfaceHeight/(float)mediaSurfaceWidth;
                    float videoRatio = size[1]/(float)size[0];
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) camera_layout.getLayoutParams();
                    // Example: a view 1080 wide and 1920 high gives mediaRatio 1.78; video 640x480
                    // gives videoRatio 0.75. mediaRatio is larger and 1920 is less than 2160, so
                    // the layout height becomes 1080 × 0.75 = 810.
                    if(mediaRatio>videoRatio){
                        if(mediaSurfaceHeight >= mediaSurfaceWidth*2){
                            layoutParams.width = (int) (mediaSurfaceHeight * videoRatio);
                        }else {
                            layoutParams.height = (int) (mediaSurfaceWidth * videoRatio);
                        }
                    }else {
                        if(mediaSurfaceHeight >= mediaSurfaceWidth*2){
                            layoutParams.height = (int) (mediaSurfaceWidth * videoRatio);
                        }else {
                            layoutParams.width = (int) (mediaSurfaceHeight / videoRatio);
                        }
                    }
                    isFirst = false;
                    camera_layout.setLayoutParams(layoutParams);
                }
                // Returning true lets every draw go ahead. The listener stays registered, but once
                // isFirst is false it does nothing.
                return true;
            }
        });
    }

    /**
     * 调整MediaSurfaceView大小
     */
    private void adjustSurfaceViewSize(){
        // Fits the surface view into camera_layout by the video aspect. Example: a 1000x1000
        // layout and 640x480 video give r = 1 and r2 = 0.75, so the view height becomes 750. It
        // also clears isFirst, so the pre-draw resize in openCamera does not run afterwards.
        int size[] = mMediaSurfaceView.getVideoSize();
        RelativeLayout camera_layout = (RelativeLayout) findViewById(R.id.camera_layout);
        int height = camera_layout.getMeasuredHeight();
        int width = camera_layout.getMeasuredWidth();
        Log.e("", "adjustSurfaceViewSize: height"+height);
        Log.e("", "adjustSurfaceViewSize: width"+width);
        float r = height/(float)width;
        float r2 = size[1]/(float)size[0];
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMediaSurfaceView.getLayoutParams();
        Log.e("", "r="+r+",r2==="+r2);
        if(r>r2){
            layoutParams.height = (int) (width*r2);
        }else {
            layoutParams.width = (int) (height/r2);
        }
        isFirst=false;
        camera_layout.requestLayout();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN events count as taps. Example: taps at 0 and 200 ms unlock the screen.
        // With taps at 0 and 350 ms, toastTask has already reset the count at 300 ms, so the
        // second tap starts a new pair.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            count++;
            if (count == 1) {
                firClick = System.currentTimeMillis();
                handler.postDelayed(toastTask, 300);
            } else if (count == 2) {
                secClick = System.currentTimeMillis();
                handler.removeCallbacks(toastTask);
                if (secClick - firClick < 300) {
                    ScreenOn();
                }
                count = 0;
                firClick = 0;
                secClick = 0;
            }
        }
        // Returning true consumes every event on the overlay, so touches never reach the controls
        // beneath while it is showing.
        return true;
    }

    /**
     * Defaults captured from the camera the first time the panel opens. reSetParam uses them, and
     * NO_DEVICE drops them when a camera is removed.
     */
    private VideoParamBean videoParamBean;

    // 参数标志位: 负数为处理单元(PU)控制，正数为摄像头终端(CT)控制
    private void getVideoParam() {
        // Each parameter is checked for support and then shown. The power line has no bar and only
        // selects an option. The defaults are captured after all values have been read.
        getSeekBarValue(UVCCamera.PU_BRIGHTNESS, seekbar_brightness);
        getSeekBarValue(UVCCamera.PU_CONTRAST, seekbar_contrast);
        getSeekBarValue(UVCCamera.PU_HUE, seekbar_hue);
        getSeekBarValue(UVCCamera.PU_SATURATION, seekbar_saturation);
        getSeekBarValue(UVCCamera.PU_SHARPNESS, seekbar_sharpness);
        getSeekBarValue(UVCCamera.PU_GAMMA, seekbar_gamma);
        getSeekBarValue(UVCCamera.PU_WB_TEMP, seekbar_white_balance);
        getSeekBarValue(UVCCamera.PU_BACKLIGHT, seekbar_blacklight);
        getSeekBarValue(UVCCamera.PU_GAIN, seekbar_gain);
        getSeekBarValue(UVCCamera.CTRL_AE, seekbar_exposure);
        getSeekBarValue(UVCCamera.CTRL_FOCUS_ABS, seekbar_focus);
        getSeekBarValue(UVCCamera.CTRL_ZOOM_ABS, seekbar_zoom);
        getSeekBarValue(UVCCamera.CTRL_PAN_ABS, seekbar_pan);
        getSeekBarValue(UVCCamera.CTRL_TILT_ABS, seekbar_tilt);
        getSeekBarValue(UVCCamera.CTRL_ROLL_ABS, seekbar_roll);
        getSeekBarValue(UVCCamera.PU_POWER_LF, null); //选择频率
        setDefaultVideoParam();
    }

    private void setDefaultVideoParam() {
        // Filled only once per camera, because a non-null bean is kept. Auto exposure is stored as
        // true instead of being read, and the aperture is not stored.
        if (videoParamBean == null) {
            videoParamBean = new VideoParamBean();
            videoParamBean.setBrightness(uvcCamera.getBrightness());
            videoParamBean.setContrast(uvcCamera.getContrast());
            videoParamBean.setHue(uvcCamera.getHue());
            videoParamBean.setSaturation(uvcCamera.getSaturation());
            videoParamBean.setSharpness(uvcCamera.getSharpness());
            videoParamBean.setGamma(uvcCamera.getGamma());
            videoParamBean.setWhiteBlance(uvcCamera.getWhiteBlance());
            videoParamBean.setAutoWhiteBlance(uvcCamera.getAutoWhiteBlance());

            videoParamBean.setBackLight(uvcCamera.getBackLight());
            videoParamBean.setGain(uvcCamera.getGain());
            videoParamBean.setExposure(uvcCamera.getExposure());
            videoParamBean.setFocus(uvcCamera.getFocus());
            videoParamBean.setAutoFocus(uvcCamera.getAutoFocus());
            videoParamBean.setZoom(uvcCamera.getZoom());

            videoParamBean.setPan(uvcCamera.getPan());
            videoParamBean.setTilt(uvcCamera.getTilt());
            videoParamBean.setRoll(uvcCamera.getRoll());
            videoParamBean.setAutoExposure(true);
            videoParamBean.setPowerlineFrequency(uvcCamera.getPowerlineFrequency());
        }
    }

    private void getSeekBarValue(int type, SeekBar seekBar) {
        // A supported control gets an enabled bar with the normal thumb and the camera's current
        // value. An unsupported one gets a disabled bar with a gray thumb and keeps whatever
        // progress it had.
        if (uvcCamera.checkSupportFlag(type)) {
            if (seekBar == null) { // the power-line frequency: no bar, only its option is selected
                setSeekBarProgress(type, null);
                return;
            }
            seekBar.setEnabled(true);
            seekBar.setThumb(getDrawable(R.drawable.shape_seekbar_thumb));
            seekBar.setThumbOffset(0);
            setSeekBarProgress(type, seekBar);
        } else {
            if (seekBar == null) return;
            seekBar.setEnabled(false);
            seekBar.setThumb(getDrawable(R.drawable.shape_seekbar_thumb_gray));
            seekBar.setThumbOffset(0);
        }
    }

    private void setSeekBarProgress(int type, SeekBar seekBar) {
        // Some cases use the passed bar and others use the field directly. getVideoParam passes
        // those same fields, so both point at the same bar. The white-balance and focus cases also
        // set the matching auto toggle from the camera.
        switch (type) {
            case UVCCamera.PU_POWER_LF:
                frequency = uvcCamera.getPowerlineFrequency();
                if (frequency == 0) {
                    setPowerLine(tv_prohibit);
                } else if (frequency == 1) {
                    setPowerLine(tv_50hz);
                } else if (frequency == 2) {
                    setPowerLine(tv_60hz);
                } else {
                    setPowerLine(tv_auto);
                }
                break;
            case UVCCamera.PU_BRIGHTNESS:
                seekBar.setProgress(uvcCamera.getBrightness());
                break;
            case UVCCamera.PU_CONTRAST:
                seekBar.setProgress(uvcCamera.getContrast());
                break;
            case UVCCamera.PU_HUE:
                seekBar.setProgress(uvcCamera.getHue());
                break;
            case UVCCamera.PU_SATURATION:
                seekBar.setProgress(uvcCamera.getSaturation());
                break;
            case UVCCamera.PU_SHARPNESS:
                seekBar.setProgress(uvcCamera.getSharpness());
                break;
            case UVCCamera.PU_GAMMA:
                seekbar_gamma.setProgress(uvcCamera.getGamma());
                break;
            case UVCCamera.PU_WB_TEMP:
                seekBar.setProgress(uvcCamera.getWhiteBlance());
                autoWhiteBalance = uvcCamera.getAutoWhiteBlance();
                iv_auto_wb.setSelected(autoWhiteBalance);
                break;
            case UVCCamera.PU_BACKLIGHT:
                seekBar.setProgress(uvcCamera.getBackLight());
                break;
            case UVCCamera.PU_GAIN:
                seekbar_gain.setProgress(uvcCamera.getGain());
                break;
            case UVCCamera.CTRL_AE:
                seekbar_exposure.setProgress(uvcCamera.getExposure());
                break;
            case UVCCamera.CTRL_FOCUS_ABS:
                autoFocus = uvcCamera.getAutoFocus();
                iv_auto_focse.setSelected(autoFocus);
                seekbar_focus.setProgress(uvcCamera.getFocus());
                break;
            case UVCCamera.CTRL_ZOOM_ABS:
                seekbar_zoom.setProgress(uvcCamera.getZoom());
                break;
            case UVCCamera.CTRL_PAN_ABS:
                seekbar_pan.setProgress(uvcCamera.getPan());
                break;
            case UVCCamera.CTRL_TILT_ABS:
                seekbar_tilt.setProgress(uvcCamera.getTilt());
                break;
            case UVCCamera.CTRL_ROLL_ABS:
                seekbar_roll.setProgress(uvcCamera.getRoll());
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writes each change straight to the camera, whether the user or code moved the bar. Two
        // things keep code-made moves out: isResetParam during a reset, and detaching the
        // listeners while the panel is closed.
        if (uvcCamera != null && !isResetParam) {
            switch (seekBar.getId()) {
                case R.id.seekbar_blacklight:
                    uvcCamera.setBackLight(progress);
                    break;
                case R.id.seekbar_brightness:
                    uvcCamera.setBrightness(progress);
                    break;
                case R.id.seekbar_contrast:
                    uvcCamera.setContrast(progress);
                    break;
                case R.id.seekbar_exposure:
                    uvcCamera.setExposure(progress);
                    break;
                case R.id.seekbar_focus:
                    uvcCamera.setFocus(progress);
                    break;
                case R.id.seekbar_gain:
                    uvcCamera.setGain(progress);
                    break;
                case R.id.seekbar_gamma:
                    uvcCamera.setGamma(progress);
                    break;
                case R.id.seekbar_hue:
                    uvcCamera.setHue(progress);
                    break;
                case R.id.seekbar_pan:
                    uvcCamera.setPan(progress);
                    break;
                case R.id.seekbar_roll:
                    uvcCamera.setRoll(progress);
                    break;
                case R.id.seekbar_saturation:
                    uvcCamera.setSaturation(progress);
                    break;
                case R.id.seekbar_sharpness:
                    uvcCamera.setSharpness(progress);
                    break;
                case R.id.seekbar_tilt:
                    uvcCamera.setTilt(progress);
                    break;
                case R.id.seekbar_white_balance:
                    uvcCamera.setWhiteBlance(progress);
                    break;
                case R.id.seekbar_zoom:
                    uvcCamera.setZoom(progress);
                    break;
            }
        }
    }

    @Override
    public void onActiveCodeListener(boolean isAutoGenerateQrCode) {
        startAuth(isAutoGenerateQrCode);
    }

    @Override
    public void onActiveSecretKeyListener(boolean isAutoGenerateQrCode) {
        startAuth(isAutoGenerateQrCode);
    }

    private void startAuth(boolean isAutoGenerateQrCode) {
        // Hides both activation entries, then shows the restart prompt 1.5 s later. The new
        // activation takes effect only after the process restarts.
        Log.i(TAG, "startAuth---isAutoGenerateQrCode: " + isAutoGenerateQrCode);
        tv_active_code.setVisibility(View.GONE);
        tv_active_secretkey.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRestartDialog();
            }
        }, 1500);
    }

    //激活后提示重启应用
    private void showRestartDialog() {
        // A restart prompt that cannot be cancelled. Confirming relaunches the app in a new
        // process through ProcessPhoenix, so the next start repeats activation with the new
        // credentials. Its width is half the screen, as in the update dialog.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_restart, null);
        dialog.setContentView(view);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_msg.setText(R.string.restart_msg);
        dialog.setCancelable(false);
        dialog.show();
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessPhoenix.triggerRebirth(AvsActivity.this);
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = CommonUtil.getPixelsWidth(this) * 1 / 2;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Receives the app-internal broadcasts registered in onCreate. Exit stops the heartbeat and
     * finishes; a completed recording updates the UI and finishes if exit was already requested.
     */
    class AvsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.EXIT)) {
                try {
                    if (heartbeatHandler != null) {
                        heartbeatHandler.stopHeartbeat();
                        heartbeatHandler = null;
                    }
                    finish();
                } catch (Exception e) {

                }
            } else if (intent.getAction().equals(Constants.RECORD_COMPLETED)) {
                // The saving dialog may already have been closed by the delayed task in
                // stopRecord, so it is dismissed only while it is showing. The controls become
                // clickable again in either case, and the recording banner is hidden only on
                // success.
                if (saveVideoDlg != null && saveVideoDlg.isShowing()) {
                    saveVideoDlg.dismiss();
                }
                setControlsClickable(true);
                boolean saved = intent.getBooleanExtra("result", false);
                if (saved) {
                    recordLayout.setVisibility(View.GONE);
                    showToast(getResources().getString(R.string.warnning_save_successfully));
                } else {
                    showToast(getResources().getString(R.string.warnning_save_movie_failed));
                }
                if (mClose) {
                    finish();
                }
            } else if (intent.getAction().equals(Constants.CHANGE_USERINFO_ACTION)) {
                if (Constants.CHANGE_USERINFO_ACTION.equals(intent.getAction())) {
                    mMyAvsHelper.updateUI();
                }
            }
        }
    }

    @Override
    public void onCustomEvent(int state) {
        switch (state) {
            case 0:
                AvsApplication.setIsRunningBack(false);
                try {
                    if (heartbeatHandler != null) {
                        heartbeatHandler.stopHeartbeat();
                        heartbeatHandler = null;
                    }
                    mClose = true;
                    finish();
                } catch (Exception e) {

                }
                break;
            case -1:
                openCamera();
                break;
        }
        if (activeFragment != null) {
            transaction = getFragmentManager().beginTransaction();
            transaction.remove(activeFragment).commit();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result for request code 9999: OK opens the camera, while a cancel closes the app like
        // the exit dialog.
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                openCamera();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AvsApplication.setIsRunningBack(false);
                try {
                    if (heartbeatHandler != null) {
                        heartbeatHandler.stopHeartbeat();
                        heartbeatHandler = null;
                    }
                    mClose = true;
                    finish();
                } catch (Exception e) {

                }
            }
        }
    }

    private void registerBroadcast() {
        try {
            // System actions are registered here, separately from the local broadcasts. Android 13
            // and later require an exported flag when registering at runtime, so the call is split
            // by SDK level.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.CHANGE_USERINFO_ACTION);
            filter.addAction(Constants.EXIT_AVS_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            IntentFilter upgradeFilter = new IntentFilter(Constants.VERSION_UPGRADE_BROADCASTRECEIVER_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                registerReceiver(versionUpgradeReceiver, upgradeFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
                registerReceiver(versionUpgradeReceiver, upgradeFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWaitDialog(int resId) {
        // Any showing dialog is dismissed and dropped first, so a new one is built with the
        // requested message. A dialog that exists but is hidden is shown again with the message it
        // was built with.
        dismissDialog();

        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(resId));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.setCanceledOnTouchOutside(false);
        }
        mWaitingDialog.show();
    }


    private void dismissDialog() {
        // The field is cleared only when the dialog was showing. That is what lets showWaitDialog
        // build a fresh dialog.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    private void getSymbolFromSN() {
        // Activation runs in an AsyncTask with a waiting dialog. doInBackground returns 1 for
        // activated, 0 for not activated and 2 for no answer, and onPostExecute acts on that code
        // on the main thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaitDialog(R.string.getSymbol);
            }

            @Override
            protected Integer doInBackground(Void... params) {

                ReqBeanGetSymbolFromSN reqBeanSymbol = new ReqBeanGetSymbolFromSN();
                // The request holds the helper's app and company ids, the company key, the build
                // serial, the Android id and the MAC address. Its JSON is also kept in the
                // "SYMBOL" preferences under "content".
                reqBeanSymbol.setApp_id(MyAvsHelper.getInstance().getAppID());
                reqBeanSymbol.setCompany_id(MyAvsHelper.getInstance().getCompanyID());
                reqBeanSymbol.setCompany_key(String.valueOf(MyAvsHelper.getInstance().getCompanyKey()));
                reqBeanSymbol.setImei(Build.SERIAL);
                reqBeanSymbol.setDevice_id(CommonUtil.getAndroidID(AvsActivity.this));
                reqBeanSymbol.setMac(CommonUtil.getMacAddress(AvsActivity.this));
                String content = JsonSerializer.serialize(reqBeanSymbol);
                getSharedPreferences("SYMBOL", MODE_PRIVATE).edit().putString("content", content).commit();
                // 请求内容含公司密钥，不写入日志
                LogUtil.writeLog("AvsActivity" + "---request symbol");
                String callback = "";
                callback = UserHttpApi.getInstance().doRequestPostForURL(content, "http://wap.vendor.example/custom/device/imei/obtainsymbol", "");

                // A null reply or the text "time_out" means no answer from the server, which leads
                // to result 2 and the error dialog.
                if (callback == null || callback.equals("time_out")) {
                    LogUtil.writeLog("getSymbolFromSN time_out");
                    return 2;
                }
                // The raw reply is kept under "callback" before it is parsed. An empty reply is
                // treated as not activated.
                getSharedPreferences("SYMBOL", MODE_PRIVATE).edit().putString("callback", callback).commit();
                if (callback == null || callback.isEmpty()) {
                    return 0;
                }
                // 如果有激活码但是wap服务器没有symbol返回，依然执行离线登录
                String licence = mMyAvsHelper.getLicense();
                LogUtil.writeLog("getSymbolFromSN callback:" + callback);
                ResBeanGetSymbol resBeanGetSymbol = JsonSerializer.deSerialize(callback, ResBeanGetSymbol.class);
                if ((resBeanGetSymbol != null) && (resBeanGetSymbol.getDesc() != null)
                        && (resBeanGetSymbol.getDesc().getSymbol() != null) && (!resBeanGetSymbol.getDesc().getSymbol().isEmpty())) {
                    // 保存symbol
                    MyAvsHelper.getInstance().setSymbol(resBeanGetSymbol.getDesc().getSymbol());
                } else {
                    // wap服务器没有返回symbol
                    if (!TextUtils.isEmpty(licence)) {
                        // 有激活码，离线激活
                        return 1;
                    } else {
                        return 0;
                    }
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                dismissDialog();
                // Result 1 stores the ids, marks the device activated, logs in, opens the camera
                // and sets isSDKInit, so onDestroy will log out.
                if (result == 1) {
                    PrefUtils.putString(getApplicationContext(), "appid", MyAvsHelper.getInstance().getAppID());
                    PrefUtils.putString(getApplicationContext(), "companykey", MyAvsHelper.getInstance().getCompanyKey());
                    PrefUtils.putString(getApplicationContext(), "companyid", MyAvsHelper.getInstance().getCompanyID());
                    PrefUtils.putBoolean(getApplicationContext(), "have_actived", true);
                    MyAvsHelper.getInstance().isNeedActCode = false;
                    Log.i(TAG, "onPostExecute: ");
                    tv_active_secretkey.setVisibility(View.GONE);
                    tv_active_code.setVisibility(View.GONE);
                    mMyAvsHelper.login();
                    openCamera();
                    isSDKInit = true;
                } else if (result == 0) {
                    // Result 0 marks the device as not activated and turns off auto-auth before
                    // logging in. It starts the recorder and the camera, then deletes the helper's
                    // "conf" directory.
                    PrefUtils.putBoolean(getApplicationContext(), "have_actived", false);
                    Streamer.isAutoAuth = false;
                    tv_active_secretkey.setVisibility(View.GONE);
                    tv_active_code.setVisibility(View.GONE);
                    mMyAvsHelper.login();
                    streamer.initRecord();
                    openCamera();
                    isSDKInit = false;
                    String confPath = mMyAvsHelper.getConfigPath() + File.separator + "conf";
                    CommonUtil.deleteDir(confPath);
                } else if (result == 2) {
                    // Result 2 shows an error dialog that cannot be cancelled. Its only button
                    // stops the heartbeat and closes the activity, and the camera is never opened.
                    new AlertDialog.Builder(AvsActivity.this).setTitle(R.string.active_error).setMessage(R.string
                            .active_error_msg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (heartbeatHandler != null) {
                                            //结束心跳
                                            heartbeatHandler.stopHeartbeat();
                                            heartbeatHandler = null;
                                        }
                                        mClose = true;
                                        finish();
                                    } catch (Exception e) {
                                    }
                                }
                            }).setCancelable(false).create().show();
                }
            }
        }.execute();
    }

}
