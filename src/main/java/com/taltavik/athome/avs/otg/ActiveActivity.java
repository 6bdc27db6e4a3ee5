/*
 * Runs a floating activation dialog in steps: a camera test that previews a USB video device on a
 * SurfaceView, a yes/no answer that releases the camera and moves to the third step panel or the
 * hint panel, and license submission. USBMonitor callbacks open a UVCCamera, and the SurfaceHolder
 * callbacks attach it to or detach it from the preview surface; both share mSync to guard the
 * monitor and the camera. A submitted license is posted as JSON on a background task. On server
 * success it is stored and a login is started through MyAvsHelper, whose outcome arrives as a
 * local broadcast that either finishes with RESULT_OK or asks for the license again.
 */
package com.taltavik.athome.avs.otg;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.taltavik.athome.avs.otg.bean.ReqBeanCheckLicense;
import com.taltavik.athome.avs.otg.bean.ResBeanCheckLicense;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.torralia.viewer.http.UserHttpApi;

import java.util.List;

public class ActiveActivity extends Activity implements View.OnClickListener {
    private RelativeLayout layout_step1, layout_step2, layout_step3, layout_hint;
    private TextView tv_nextstep, tv_yes, tv_no, tv_submit, tv_exit;
    private EditText edt_license;
    private boolean isActive, isPreview;
    private Surface mPreviewSurface;
    private SurfaceView sufaceview_otg;
    private USBMonitor mUSBMonitor;
    private UVCCamera mUVCCamera;
    /**
     * Lock shared by the click handlers, the USB callbacks, the surface callbacks and onDestroy
     * around reads and replacements of mUSBMonitor and mUVCCamera.
     */
    private final Object mSync = new Object();
    private ProgressDialog mWaitingDialog;
    /**
     * Copied from the text field on submit, so the background request and the success path store
     * the same value.
     */
    private String inputLicense;
    private LicenseResultReceiver licenseResultReceiver = new LicenseResultReceiver();
    /**
     * Written by the background task and read in onPostExecute: 9999 selects the activation-error
     * toast, and any other value selects the other failure toast.
     */
    private int errorCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_active);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // On a 1920x1080 display this gives a window 1728 pixels high and 864 wide; dimAmount 0
        // leaves the screen behind it undimmed.
        attributes.height = (int) (display.getHeight() * 0.9);    //set height
        attributes.width = (int) (display.getWidth() * 0.8);   //set width
        attributes.alpha = 1f;       //set alpha
        attributes.dimAmount = 0f;    //set dim area
        getWindow().setAttributes(attributes);
        initViews();
    }

    private void initViews() {
        layout_step1 = (RelativeLayout) findViewById(R.id.layout_step1);
        layout_step2 = (RelativeLayout) findViewById(R.id.layout_step2);
        layout_step3 = (RelativeLayout) findViewById(R.id.layout_step3);
        layout_hint = (RelativeLayout) findViewById(R.id.layout_hint);
        tv_nextstep = (TextView) findViewById(R.id.tv_nextstep);
        tv_nextstep.setOnClickListener(this);
        tv_yes = (TextView) findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(this);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_no.setOnClickListener(this);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(this);
        edt_license = (EditText) findViewById(R.id.edt_license);
        sufaceview_otg = (SurfaceView) findViewById(R.id.sufaceview_otg);
        sufaceview_otg.getHolder().addCallback(mSurfaceViewCallback);

        // The monitor is only created here; it is registered after the user taps next, so no
        // device callbacks arrive before the camera test starts.
        mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wzdz.login.license_failed");
        filter.addAction("com.wzdz.login.license_success");
        // Carries the outcome of the login started after a successful license check; unregistered
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(licenseResultReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yes:
                // Both answers release the test camera first: the monitor stops delivering device
                // events and the camera is closed and destroyed, then the surface leaves the top
                // z-order and is hidden so the next panel can show.
                synchronized (mSync) {
                    if (mUSBMonitor != null) {
                        mUSBMonitor.unregister();
                    }
                    if (mUVCCamera != null) {
                        mUVCCamera.close();
                        mUVCCamera.destroy();
                        mUVCCamera = null;
                    }
                }
                sufaceview_otg.setZOrderOnTop(false);
                sufaceview_otg.setVisibility(View.GONE);
                // Index 2 shows layout_step3 and hides the two step panels before it.
                switchLayout(2);
                break;
            case R.id.tv_no:
                synchronized (mSync) {
                    if (mUSBMonitor != null) {
                        mUSBMonitor.unregister();
                    }
                    if (mUVCCamera != null) {
                        mUVCCamera.close();
                        mUVCCamera.destroy();
                        mUVCCamera = null;
                    }
                }
                sufaceview_otg.setZOrderOnTop(false);
                sufaceview_otg.setVisibility(View.GONE);
                // Index 3 shows layout_hint and hides all three step panels.
                switchLayout(3);
                break;
            case R.id.tv_nextstep:
                switchLayout(1);
                // Putting the surface above the window lets the camera preview draw over the
                // dialog layout.
                sufaceview_otg.setZOrderOnTop(true);
                showWaitDialog(R.string.test_video);
                // USB detection starts 2000 ms later, after the preview panel and the wait dialog
                // are up; onConnect closes the dialog once a camera is opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mSync) {
                            if (mUSBMonitor != null) {
                                mUSBMonitor.register();
                            }
                        }
                    }
                }, 2000);
                break;
            case R.id.tv_submit:
                // An empty field only shows a toast; no check is started.
                if (TextUtils.isEmpty(edt_license.getText())) {
                    Toast.makeText(this, R.string.input_activi_code, Toast.LENGTH_SHORT).show();
                    return;
                }
                inputLicense = edt_license.getText().toString();
                checkLisence();
                break;
            case R.id.tv_exit:
                // Result code 0 equals RESULT_CANCELED for the caller.
                setResult(0);
                finish();
                break;
        }
    }

    /**
     * Shows layouts[flag] and hides every panel with a lower index, leaving higher ones untouched.
     * For example, flag 1 hides layout_step1, shows layout_step2, and does not touch layout_step3
     * or layout_hint.
     */
    private void switchLayout(int flag) {
        RelativeLayout[] layouts = {layout_step1, layout_step2, layout_step3, layout_hint};
        for (int i = 0; i < flag + 1; i++) {
            if (i == flag) {
                layouts[i].setVisibility(View.VISIBLE);
            } else {
                layouts[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver, the monitor and any open camera before the base class tears down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(licenseResultReceiver);
        synchronized (mSync) {
            if (mUSBMonitor != null) {
                mUSBMonitor.destroy();
                mUSBMonitor = null;
            }
            if (mUVCCamera != null) {
                mUVCCamera.close();
                mUVCCamera.destroy();
            }
        }
        super.onDestroy();
    }

    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            String name = device.getProductName();
            // Devices whose product name contains "Audio" are skipped; a device with no name is
            // treated as a video device.
            if (name == null || !name.contains("Audio")) {
                if (ActivityCompat.checkSelfPermission(ActiveActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // With camera permission already granted, USB access to the device is
                    // requested at once.
                    mUSBMonitor.requestPermission(device);
                } else {
                    // Otherwise the runtime camera permission is asked for through XXPermissions,
                    // and both callbacks go on to request USB access, so the flow continues
                    // whatever the user answers.
                    XXPermissions.with(ActiveActivity.this).permission(Manifest.permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    mUSBMonitor.requestPermission(device);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    mUSBMonitor.requestPermission(device);
                                }
                            });
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
        }

        @Override
        public void onConnect(UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            synchronized (mSync) {
                if (mUVCCamera != null) {
                    mUVCCamera.destroy();
                }
                UVCCamera newCamera = new UVCCamera();
                newCamera.open(ctrlBlock);
                try {
                    // Tries 640x480 MJPEG first and falls back to the default mode at the same
                    // size. If both throw, the new camera is destroyed, none is kept, and only the
                    // wait dialog is closed.
                    newCamera.setPreviewSize(640, 480, UVCCamera.FRAME_FORMAT_MJPEG);
                } catch (final IllegalArgumentException e) {
                    try {
                        newCamera.setPreviewSize(640, 480, UVCCamera.DEFAULT_PREVIEW_MODE);
                    } catch (final IllegalArgumentException e1) {
                        newCamera.destroy();
                        mUVCCamera = null;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                dismissDialog();
                            }
                        });
                        return;
                    }
                }
                // The preview starts here when the holder already has a surface; otherwise
                // surfaceChanged starts it later, once a surface exists and the camera is set.
                mPreviewSurface = sufaceview_otg.getHolder().getSurface();
                if (mPreviewSurface != null) {
                    newCamera.setPreviewDisplay(mPreviewSurface);
                    newCamera.startPreview();
                }
                // Java monitors are reentrant, so taking mSync again inside the outer block does
                // not block.
                synchronized (mSync) {
                    mUVCCamera = newCamera;
                }
            }
            // Dialog dismissal is posted to the UI thread, because dialogs must be touched from
            // that thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissDialog();
                }
            });
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            synchronized (mSync) {
                if (mUVCCamera != null) {
                    String name = device.getProductName();
                    // Uses the same name filter as onAttach, so only a video device's disconnect
                    // closes the camera.
                    if (name == null || !name.contains("Audio")) {
                        mUVCCamera.close();
                    }
                }
            }
        }

        @Override
        public void onCancel(UsbDevice device) {
        }
    };


    private final SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            mPreviewSurface = holder.getSurface();
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            // A zero-sized surface cannot show a preview, so the change is ignored.
            if ((width == 0) || (height == 0)) return;
            mPreviewSurface = holder.getSurface();
            synchronized (mSync) {
                // Covers a camera that connected before the surface was ready by attaching it and
                // starting the preview now.
                if (mPreviewSurface != null && mUVCCamera != null) {
                    mUVCCamera.setPreviewDisplay(mPreviewSurface);
                    mUVCCamera.startPreview();
                }
            }
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            synchronized (mSync) {
                if (mUVCCamera != null) {
                    // The preview is stopped before the surface goes away, and the cached surface
                    // is cleared afterwards.
                    mUVCCamera.stopPreview();
                }
            }
            mPreviewSurface = null;
        }
    };

    private void showWaitDialog(int resId) {
        // Any showing dialog is dismissed and its field cleared, so a fresh dialog is built. The
        // message is set again for the case where an existing dialog was kept but not showing.
        dismissDialog();
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(resId));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.setCanceledOnTouchOutside(false);
        }
        mWaitingDialog.setMessage(getString(resId));
        mWaitingDialog.show();
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog was showing; a dialog that is not showing is
        // kept for reuse.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    private void checkLisence() {
        // Shows the wait dialog on the UI thread, posts the check off it, then handles the result
        // back on the UI thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaitDialog(R.string.checklicense);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Reset on each run, so a 9999 from an earlier attempt does not change the toast
                // shown for this one.
                errorCode = 0;
                ReqBeanCheckLicense reqBeanCheckLicense = new ReqBeanCheckLicense();
                reqBeanCheckLicense.setApp_id(MyAvsHelper.getInstance().getAppID());
                reqBeanCheckLicense.setCompany_id(MyAvsHelper.getInstance().getCompanyID());
                // The company key is passed through String.valueOf before it is placed in the
                // request.
                reqBeanCheckLicense.setCompany_key(String.valueOf(MyAvsHelper.getInstance().getCompanyKey()));
                reqBeanCheckLicense.setLicense(inputLicense);
                String json = JsonSerializer.serialize(reqBeanCheckLicense);
                String result = UserHttpApi.getInstance().doRequestPostForURL(json,
                        "http://api.example/custom/device/imei/verifylicense", "");
                // An empty response returns false with errorCode still 0, which leads to the other
                // failure toast.
                if (!result.isEmpty()) {
                    ResBeanCheckLicense resBeanCheckLicense = JsonSerializer.deSerialize(result, ResBeanCheckLicense.class);
                    // Code "1000" counts as success and "9999" sets errorCode; any other code, or
                    // a body that cannot be parsed, returns false.
                    if (resBeanCheckLicense != null && resBeanCheckLicense.getCode().equals("1000")) {
                        return true;
                    } else if (resBeanCheckLicense != null && resBeanCheckLicense.getCode().equals("9999")) {
                        errorCode = 9999;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // On success the wait dialog stays up: the license is stored, an upload is
                // flagged, and the login is started. Its result arrives later through
                // LicenseResultReceiver, which closes or finishes the screen.
                if (aBoolean) {
                    PrefUtils.putString(getApplicationContext(), "license", inputLicense);
                    PrefUtils.putBoolean(getApplicationContext(), "needupload", true);
                    MyAvsHelper.getInstance().isNeedActCode = true;
                    MyAvsHelper.getInstance().modifyParentPrivateField();
                    MyAvsHelper.getInstance().login();
                } else {
                    // On failure the dialog is closed, a toast chosen by errorCode is shown, and
                    // the field gets focus for another try.
                    dismissDialog();
                    if (errorCode == 9999) {
                        Toast.makeText(ActiveActivity.this, R.string.active_error_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActiveActivity.this, R.string.has_other_activi, Toast.LENGTH_SHORT).show();
                    }
                    edt_license.requestFocus();
                }
            }
        }.execute();
    }


    /**
     * Receives the two login outcomes registered in initViews through the local broadcast manager.
     */
    class LicenseResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed login closes the wait dialog and returns focus to the license field,
            // keeping the activity open for another try.
            if (intent.getAction().equals("com.wzdz.login.license_failed")) {
                dismissDialog();
                Toast.makeText(ActiveActivity.this, R.string.wrong_license, Toast.LENGTH_SHORT).show();
                edt_license.requestFocus();
            } else if (intent.getAction().equals("com.wzdz.login.license_success")) {
                // A successful login saves the app id, company key and company id from
                // MyAvsHelper, and marks the device as activated.
                PrefUtils.putString(getApplicationContext(), "appid", MyAvsHelper.getInstance().getAppID());
                PrefUtils.putString(getApplicationContext(), "companykey", MyAvsHelper.getInstance().getCompanyKey());
                PrefUtils.putString(getApplicationContext(), "companyid", MyAvsHelper.getInstance().getCompanyID());
                PrefUtils.putBoolean(getApplicationContext(), "have_actived", true);
                // RESULT_OK tells the caller that activation finished before this dialog closes.
                ActiveActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    }
}
