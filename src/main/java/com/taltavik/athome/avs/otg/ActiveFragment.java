/*
 * Runs an activation screen in steps: a USB camera preview test, a license entry form checked
 * against a web service, and a disclaimer panel. USBMonitor callbacks open a UVCCamera on connect
 * and draw its preview on the SurfaceView. The SurfaceHolder callbacks restart or stop that
 * preview as the surface changes, and mSync is taken around the camera setup and teardown.
 * Submitting a 16-character code runs checkLisence in the background; after a passing check the
 * waiting dialog stays up until licenseResultReceiver gets a license_success or license_failed
 * local broadcast. Outcomes reach the host activity through CustomEventListener.
 */
package com.taltavik.athome.avs.otg;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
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
import com.taltavik.rvs.streamer.util.LogUtil;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.USBMonitor.OnDeviceConnectListener;
import com.serenegiant.usb.USBMonitor.UsbControlBlock;
import com.serenegiant.usb.UVCCamera;
import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.torralia.viewer.http.UserHttpApi;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks for all its buttons and text views itself, and serves as the callback for the
 * SurfaceView's holder.
 */
public class ActiveFragment extends Fragment  implements View.OnClickListener, SurfaceHolder.Callback {
    private static String TAG = "ActiveFragment";

    private USBMonitor mUSBMonitor;
    private UVCCamera mUVCCamera;

    private SurfaceView sufaceview_otg;
    private Surface mPreviewSurface;
    /**
     * Lock taken around camera creation, teardown and preview calls in the click, USB and surface
     * handlers so they do not interleave.
     */
    private final Object mSync = new Object();

    private boolean isPreview;

    private ProgressDialog mWaitingDialog;

    private RelativeLayout layout_step1, layout_step2, layout_step3, layout_hint;

    private TextView tv_yes, tv_no, tv_exit, tv_submit;

    private EditText edt_license;

    private String inputLicense;
    private Context mContext;
    /**
     * Set by doInBackground: reset to 0 on each run and set to 9999 only when the server answers
     * with code 9999; onPostExecute reads it to choose the failure toast.
     */
    private int errorCode = 0;

    private boolean isActive;
    /**
     * Cleared at the start of onConnect and set only after a preview has started on a non-null
     * surface.
     */
    private boolean isOpenCamera;

    private RelativeLayout disclaimer_layout;
    private Button agree_btn, disagree_btn;
    private WebView disclaimer_webView;
    private TextView disclaimer_text;

    /**
     * Implemented by the host activity to learn the outcome: onCustomEvent(0) on exit or decline,
     * and -1 after activation succeeds.
     */
    public interface CustomEventListener {
        void onCustomEvent(int status);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, so initViews can build the USBMonitor and register the
        // receiver with it.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_active, container, false);
        // initViews must run first, because initDisclaimerView ends with switchLayout(1), which
        // reads the step layouts that initViews looks up.
        initViews(view);
        initDisclaimerView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in initViews, so a late license broadcast does not reach
        // views that no longer exist.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(licenseResultReceiver);
        synchronized(mSync){
            if(mUSBMonitor != null){
                // Both fields are nulled after destroy so the null checks elsewhere see that
                // nothing is left to use.
                mUSBMonitor.destroy();
                mUSBMonitor = null;
            }
            if(mUVCCamera != null){
                mUVCCamera.destroy();
                mUVCCamera = null;
            }
        }
        super.onDestroyView();
    }

    private void initViews(View view){
        layout_step1 = (RelativeLayout) view.findViewById(R.id.layout_step1);
        layout_step2 = (RelativeLayout) view.findViewById(R.id.layout_step2);
        layout_step3 = (RelativeLayout)view.findViewById(R.id.layout_step3);
        layout_hint = (RelativeLayout)view.findViewById(R.id.layout_hint);
        tv_yes = (TextView)view.findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(this);
        tv_no = (TextView)view.findViewById(R.id.tv_no);
        tv_no.setOnClickListener(this);
        tv_submit = (TextView)view.findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        tv_exit = (TextView)view.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(this);

        edt_license = (EditText)view.findViewById(R.id.edt_license);

        sufaceview_otg = (SurfaceView) view.findViewById(R.id.sufaceview_otg);
        sufaceview_otg.getHolder().addCallback(this);
        // The monitor and the license receiver are registered each time the view is created, using
        // the context saved in onAttach, and released in onDestroyView.
        mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
        mUSBMonitor.register();

        IntentFilter licenseIntentFilter = new IntentFilter();
        // Only these two actions reach licenseResultReceiver, which compares the intent's action
        // against the same strings.
        licenseIntentFilter.addAction("com.wzdz.login.license_failed");
        licenseIntentFilter.addAction("com.wzdz.login.license_success");

        LocalBroadcastManager.getInstance(mContext).registerReceiver(licenseResultReceiver, licenseIntentFilter);
    
    }

    private void initDisclaimerView(View view){
        disclaimer_layout = (RelativeLayout)view.findViewById(R.id.disclaimer_layout);
        disclaimer_text = (TextView)view.findViewById(R.id.title);
        agree_btn = (Button)view.findViewById(R.id.opt);
        disagree_btn = (Button)view.findViewById(R.id.back);

        disclaimer_webView = (WebView)view.findViewById(R.id.disclaimer_webview);

        disclaimer_text.setText(R.string.pricatyPolicy);
        agree_btn.setText(getResources().getString(R.string.agree));
        disagree_btn.setText(getResources().getString(R.string.disagree));

        agree_btn.setOnClickListener(this);
        disagree_btn.setOnClickListener(this);

        if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
            disclaimer_webView.loadUrl( "https://update.vendor.example/otg/PrivacyPolicy.html");
        }else{

            disclaimer_webView.loadUrl( "https://update.vendor.example/otg/PrivacyPolicy.html");

        }

        // The disclaimer panel starts hidden and the camera test step is shown.
        disclaimer_layout.setVisibility(View.GONE);
        switchLayout(1);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: tv_yes and tv_no end the camera test and move on, tv_submit
        // validates and checks the code, tv_exit and back leave with event 0, and opt closes the
        // disclaimer.
        switch(v.getId()){
            case R.id.tv_yes:
                // Unregistering stops further attach and connect callbacks. The camera is closed
                // and destroyed, as on tv_no.
                synchronized(mSync){
                    if(mUSBMonitor != null){
                        mUSBMonitor.unregister();
                    }
                    if(mUVCCamera != null){
                        mUVCCamera.stopPreview();
                        mUVCCamera.close();
                        mUVCCamera.destroy();
                        mUVCCamera = null;
                    }
                }
                sufaceview_otg.setZOrderOnTop(false);
                sufaceview_otg.setVisibility(View.GONE);
                // Index 2 makes layout_step3 visible; tv_no below passes 3, which shows
                // layout_hint instead.
                switchLayout(2);
                break;
            case R.id.tv_no:
                synchronized(mSync){
                    if(mUSBMonitor != null){
                        mUSBMonitor.unregister();
                    }
                    if(mUVCCamera != null){
                        mUVCCamera.stopPreview();
                        mUVCCamera.close();
                        mUVCCamera.destroy();
                        mUVCCamera = null;
                    }
                }
                sufaceview_otg.setZOrderOnTop(false);
                sufaceview_otg.setVisibility(View.GONE);
                switchLayout(3);
                break;
            case R.id.tv_submit:

                // Emptiness is tested before trimming, so input made only of spaces passes this
                // test, trims to length 0 and is then rejected by the 16-character check.
                if(TextUtils.isEmpty(edt_license.getText())){

                    Toast.makeText(mContext, R.string.input_activi_code, Toast.LENGTH_SHORT).show();
                    return;
                }
                inputLicense = edt_license.getText().toString().trim();
                if(inputLicense.length() != 16){
                    Toast.makeText(getActivity(), "请输入16位激活码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // inputLicense must be set before this call, since doInBackground sends it and
                // onPostExecute stores it.
                checkLisence();
                break;
            case R.id.tv_exit:
                //取消激活
                if(getActivity() instanceof CustomEventListener){
                    CustomEventListener listener = (CustomEventListener) getActivity();
                    listener.onCustomEvent(0);
                }
                break;
            case R.id.opt:
                //同意免责声明
                disclaimer_layout.setVisibility(View.GONE);
                //展示激活码输入界面
                switchLayout(1);
                break;
            case R.id.back:
                //取消激活
                if(getActivity() instanceof CustomEventListener){
                    CustomEventListener listener = (CustomEventListener) getActivity();
                    listener.onCustomEvent(0);
                }
                break;
                default:
                    break;
        }
    }

    /**
     * Only entries 0 through flag are visited, so entries after flag keep their current
     * visibility. For example, flag 1 hides layout_step1, shows layout_step2 and leaves the later
     * steps as they were, and flag 2 hides layout_step1 and layout_step2 and shows layout_step3.
     */
    private void switchLayout(int flag){
        // flag must be 0 to 3; 3 hides all three steps and shows layout_hint.
        RelativeLayout[] layouts = {layout_step1, layout_step2, layout_step3, layout_hint};

        for(int i=0; i<flag+1; i++){
            if(i == flag){
                layouts[i].setVisibility(View.VISIBLE);
            }else{
                layouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives USB events from mUSBMonitor: attach asks for device access, connect opens the
     * camera and starts preview, disconnect closes it.
     */
    private final OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            Log.e(TAG, "onAttach");
            LogUtil.writeLog("onAttach");
            String deviceName = device.getProductName();
            // Devices whose product name contains "Audio" get no permission request; for any other
            // device, the CAMERA runtime permission is asked for first if missing, and the USB
            // request is made whether it is then granted or denied.
            if (deviceName != null && deviceName.contains("Audio")){
                //如果副卡为音频声卡,不进行授权
            }else {
                if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED){
                    mUSBMonitor.requestPermission(device);
                }else{
                    XXPermissions.with(mContext).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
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
            // Sent on every attach, audio or not; handleMessage has no case for 1000, so it falls
            // to default.
            handler.sendEmptyMessage(1000);
        }

        @Override
        public void onDettach(final UsbDevice device) {
            Log.e(TAG, "onDettach");
            LogUtil.writeLog("onDettach");
            // 1001 likewise falls to the handler's default case.
            handler.sendEmptyMessage(1001);
        }

        @Override
        public void onConnect(final UsbDevice device, final UsbControlBlock ctrlBlock, final boolean createNew) {
            Log.e(TAG, "onConnect");
            LogUtil.writeLog("onConnect");
            // Reset so the flag reads true only when this connect ends with a running preview.
            isOpenCamera = false;
            synchronized(mSync){
                if(mUVCCamera != null) mUVCCamera.destroy();
                final UVCCamera camera = new UVCCamera();
                try{
                    camera.open(ctrlBlock);
                    // Tries 640x480 MJPEG first; an IllegalArgumentException from open or from
                    // this call falls back to 640x480 YUYV, and if that also throws, the new
                    // camera is destroyed and the method returns.
                    camera.setPreviewSize(640, 480, UVCCamera.FRAME_FORMAT_MJPEG);
                }catch(final IllegalArgumentException e){
                    try{
                        camera.setPreviewSize(640, 480, UVCCamera.FRAME_FORMAT_YUYV);
                    }catch(final IllegalArgumentException e1){
                        camera.destroy();
                        return;
                    }
                }catch (UnsupportedOperationException e1){
                    e1.printStackTrace();
                    camera.destroy();
                    return;
                }
                // When the surface is null the camera is still stored without a preview, and
                // surfaceChanged starts one once the surface has a nonzero size.
                mPreviewSurface = sufaceview_otg.getHolder().getSurface();
                if(mPreviewSurface != null){
                    camera.setPreviewDisplay(mPreviewSurface);
                    camera.setFrameCallback(frameCallback, UVCCamera.PIXEL_FORMAT_YUV420SP);
                    camera.startPreview();

                    // 1003 makes the handler dismiss the waiting dialog, if one is showing.
                    handler.sendEmptyMessage(1003);
                    isOpenCamera = true;
                }
                synchronized(mSync){
                    mUVCCamera = camera;
                }
            }
        }

        @Override
        public void onDisconnect(final UsbDevice device, final UsbControlBlock ctrlBlock) {
            // The camera is closed on disconnect but the reference is kept; onConnect destroys it
            // before replacing it.
            Log.e(TAG, "onDisconnect");
            synchronized(mSync){
                if(mUVCCamera != null){
                    String deviceName = device.getProductName();
                    if (deviceName != null && deviceName.contains("Audio")){
                        //音频声卡断开时不关闭相机
                    }else {
                        mUVCCamera.close();
                    }

                }
            }
        }

        @Override
        public void onCancel(final UsbDevice device) {
            Log.e(TAG, "onCancel");
            LogUtil.writeLog("onCancel");
        }
    };
    /**
     * Registered with the camera for YUV420SP frames in onConnect and surfaceChanged.
     */
    private IFrameCallback frameCallback = new IFrameCallback() {
        @Override
        public void onFrame(final ByteBuffer frame) {

        }
    };

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * fragment; only 1003 has a case, and it dismisses the dialog.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1003:
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A showing dialog is dismissed first, which also nulls the field, so a fresh dialog is built;
     * the message is set again so that a kept, hidden dialog also shows the text for resId.
     */
    private void showWaitDialog(int resId){
        dismissDialog();
        if(mWaitingDialog == null){
            mWaitingDialog = new ProgressDialog(mContext);
            mWaitingDialog.setMessage(getString(resId));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.setCanceledOnTouchOutside(false);
        }
        mWaitingDialog.setMessage(getString(resId));
        mWaitingDialog.show();
    }

    private void dismissDialog(){
        // Only a showing dialog is dismissed and dropped; one that exists but is hidden is kept
        // and reused by showWaitDialog.
        if(mWaitingDialog != null && mWaitingDialog.isShowing()){
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept for surfaceChanged; onConnect reads the holder's surface again itself.
        mPreviewSurface = holder.getSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A zero width or height means there is no drawable area yet, so preview is attached only
        // once both are nonzero.
        if(width != 0 && height != 0){
            mPreviewSurface = holder.getSurface();
            synchronized(mSync){
                // Restarts preview on the new surface after surfaceDestroyed stopped it, or starts
                // it for a camera that was opened before the surface existed.
                if(mPreviewSurface != null && mUVCCamera != null){
                    mUVCCamera.setPreviewDisplay(mPreviewSurface);
                    mUVCCamera.setFrameCallback(frameCallback, UVCCamera.PIXEL_FORMAT_YUV420SP);
                    mUVCCamera.startPreview();
                }
            }

        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mSync){
            if(mUVCCamera != null){
                // Only the preview stops; the camera stays open, so surfaceChanged can resume it
                // on the next surface.
                mUVCCamera.stopPreview();
            }
        }
        mPreviewSurface = null;
    }


    BroadcastReceiver licenseResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Either result dismisses the waiting dialog that checkLisence left showing.
            if(intent.getAction().equals("com.wzdz.login.license_failed")){
                dismissDialog();
                Toast.makeText(mContext, R.string.wrong_license, Toast.LENGTH_SHORT).show();
                edt_license.requestFocus();
            }else if(intent.getAction().equals("com.wzdz.login.license_success")){
                dismissDialog();
                // The app id, company key and company id from MyAvsHelper are saved with
                // have_actived set to true, and then the host gets event -1.
                PrefUtils.putString(mContext, "appid", MyAvsHelper.getInstance().getAppID());
                PrefUtils.putString(mContext, "companykey", MyAvsHelper.getInstance().getCompanyKey());
                PrefUtils.putString(mContext, "companyid", MyAvsHelper.getInstance().getCompanyID());
                //激活成功
                PrefUtils.putBoolean(mContext, "have_actived", true);
                if(getActivity() instanceof CustomEventListener){
                    CustomEventListener listener = (CustomEventListener) getActivity();
                    listener.onCustomEvent(-1);
                }
            }
        }
    };

    /**
     * onPreExecute shows the dialog, doInBackground posts the request, and onPostExecute acts on
     * the result on the UI thread.
     */
    private void checkLisence(){
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaitDialog(R.string.checklicense);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isSuccess = false;
                // Reset on each run so a 9999 from an earlier attempt does not change this
                // attempt's message.
                errorCode = 0;

                ReqBeanCheckLicense reqBean = new ReqBeanCheckLicense();
                String myAppid = MyAvsHelper.getInstance().getAppID();
                reqBean.setApp_id(myAppid);

                String myCompanyid = MyAvsHelper.getInstance().getCompanyID();
                reqBean.setCompany_id(myCompanyid);

                String myKey = String.valueOf(MyAvsHelper.getInstance().getCompanyKey());
                reqBean.setCompany_key(myKey);

                reqBean.setLicense(inputLicense);

                String sendstr = JsonSerializer.serialize(reqBean);
                String uploadurl = "https://wap.vendor.example/custom/device/imei/verifylicense";
                // Sends the JSON-serialized request to the verify endpoint; an empty reply skips
                // parsing and counts as failure.
                String getreturn = UserHttpApi.getInstance().doRequestPostForURL(sendstr,uploadurl,"");

                LogUtil.writeLog("doInBackground: callback==============" + getreturn);
                // Only code "1000" counts as success and "9999" records errorCode 9999; any other
                // code, a null bean or an empty reply fails with errorCode 0. For example, a reply
                // with code "1002" returns false and shows has_other_activi.
                if(!getreturn.isEmpty()){
                    ResBeanCheckLicense bean = JsonSerializer.deSerialize(getreturn, ResBeanCheckLicense.class);
                    if(bean != null && bean.getCode().equals("1000")){
                        isSuccess = true;
                    }else if((bean != null) && bean.getCode().equals("9999")){
                        errorCode = 9999;
                    }

                }

                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // On success the dialog is left up; licenseResultReceiver dismisses it when the
                // result broadcast arrives.
                if(isSuccess){
                    //激活码通过检验,保存激活码并登录
                    PrefUtils.putString(mContext, "license", inputLicense);
                    PrefUtils.putBoolean(mContext, "needupload", true);
                    MyAvsHelper.getInstance().isNeedActCode = true;
                    MyAvsHelper.getInstance().modifyParentPrivateField();

                    MyAvsHelper.getInstance().login();


                }else{
                    // A 9999 shows active_error_msg and anything else shows has_other_activi;
                    // focus returns to the field for another try.
                    dismissDialog();
                    //失败还需要看返回的失败码
                    if(errorCode == 9999){
                        Toast.makeText(mContext, R.string.active_error_msg, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, R.string.has_other_activi, Toast.LENGTH_SHORT).show();
                    }

                    edt_license.requestFocus();
                }

            }
        }.execute();
    }
}
