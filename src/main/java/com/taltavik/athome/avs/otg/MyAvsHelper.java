/*
 * Singleton that links the streaming SDK's login to the main screen. login registers cidCallback
 * with RvsInternal and starts the Streamer login. The reply reaches onCid, which stores the CID,
 * marks the camera online, saves the CID to preferences, refreshes the views and sends messages to
 * the screen's handler. For a licence login, onCid also broadcasts the result. The screen passes
 * in its views and handler with setViews and setHandler; any that are still null are skipped.
 * setImage draws the stored CID as a QR code, so it only has something to show after a successful
 * login.
 */
package com.taltavik.athome.avs.otg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltavik.athome.avs.otg.common.Constants;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.rvs.internal.RvsInternal;
import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.rvs.streamer.constant.RvsError;

import java.util.Collections;

/**
 * Links the streaming SDK to the main screen: logs in, receives the camera id (CID), shows the
 * CID, credentials, device name, status and the QR code, and tells the screen what happened.
 */
public class MyAvsHelper {
    private static final String TAG = "MyAvsHelper";
    /** AvsActivity's handler: check the app version. */
    private static final int CHECK_APP_VERSION = 2006;
    /**
     * Created lazily by either getInstance overload and then shared; both are synchronized, so
     * only one instance is ever built.
     */
    private static MyAvsHelper instance;

    /**
     * Always an application context, so the singleton never holds on to a screen that has closed.
     */
    private final Context mContext;
    /**
     * Bound to the main looper so updateUI can move itself off background threads, such as the SDK
     * callback thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView cidView, userView, pwdView, statusView, deviceNameView;
    private ImageView qrView;
    /**
     * The screen's handler, which receives CHECK_APP_VERSION, Constants.CID_IS_NULL and
     * Constants.SHOW_QR_CODE; while it is null, those messages are dropped.
     */
    private Handler handler;
    /**
     * The last good CID; 0 means none yet. It is set only on a successful callback, and logout
     * leaves it in place.
     */
    private long cid;
    private boolean online;
    /**
     * Keeps CHECK_APP_VERSION to one message for the life of the helper, even if there are
     * repeated logins.
     */
    private boolean versionChecked;
    /**
     * Fixed at login time, and cleared by the first callback afterwards, so each licence login
     * gets exactly one result broadcast.
     */
    private boolean licenseLogin;

    /** Set when a licence (activation code) login is wanted. */
    public boolean isNeedActCode;

    /**
     * Held in a field so that logout can check by identity whether this callback is still the one
     * registered.
     */
    private final RvsInternal.AvsCidCallback cidCallback = new RvsInternal.AvsCidCallback() {
        @Override
        public void onGetAvsCid(int requestId, long avsCid, RvsError errorCode) {
            onCid(avsCid, errorCode);
        }
    };

    private MyAvsHelper(Context context) {
        mContext = context;
    }

    public static synchronized MyAvsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MyAvsHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The helper, created with the application if no screen has made it yet.
     */
    public static synchronized MyAvsHelper getInstance() {
        // Returns null when the application object does not exist yet.
        if (instance == null && AvsApplication.getApp() != null) {
            instance = new MyAvsHelper(AvsApplication.getApp().getApplicationContext());
        }
        return instance;
    }

    public void setViews(TextView cid, TextView user, TextView pwd, TextView status, TextView deviceName,
                         ImageView qr) {
        cidView = cid;
        userView = user;
        pwdView = pwd;
        statusView = status;
        deviceNameView = deviceName;
        qrView = qr;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Logs in to the SDK; the CID comes back through RvsInternal's CID callback.
     */
    public void login() {
        // A licence login needs both isNeedActCode and a non-empty stored licence; if either is
        // missing, no broadcast follows.
        licenseLogin = isNeedActCode && !TextUtils.isEmpty(getLicense());
        // The callback is registered before login starts, so the CID reply is routed to onCid.
        RvsInternal.getRvsInternalInstance().setAvsCidCallback(cidCallback);
        Streamer.getStreamer().login();
    }

    public void logout() {
        // Clears the callback only if it is still ours, so a callback set by other code is left
        // alone.
        if (RvsInternal.getRvsInternalInstance().getAvsCidCallback() == cidCallback) {
            RvsInternal.getRvsInternalInstance().setAvsCidCallback(null);
        }
        online = false;
        updateUI();
    }

    private void onCid(long avsCid, RvsError errorCode) {
        // Success needs both no error and a non-zero CID; for example, NONE with a CID of 0 is
        // treated as a failure and sends CID_IS_NULL.
        boolean success = errorCode == RvsError.NONE && avsCid != 0;
        Log.i(TAG, "onGetAvsCid: " + avsCid + ", " + errorCode);
        if (success) {
            cid = avsCid;
            online = true;
            // Saved as a decimal string under the pref key "cid".
            PrefUtils.putString(mContext, "cid", String.valueOf(avsCid));
            updateUI();
            if (!versionChecked && handler != null) {
                versionChecked = true;
                handler.sendEmptyMessage(CHECK_APP_VERSION);
            }
        } else if (handler != null) {
            handler.sendEmptyMessage(Constants.CID_IS_NULL);
        }
        // Sent on success and on failure alike, after the handler messages.
        if (licenseLogin) {
            licenseLogin = false;
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(success
                    ? Constants.LOGIN_WITH_LICENSE_SUCCESS : Constants.LOGIN_WITH_LICENSE_FAILED));
        }
    }

    /**
     * Shows the CID, user, password, device name and status (on the main thread).
     */
    public void updateUI() {
        // When called on another thread, it reposts itself to the main looper and returns; the
        // reposted call then does the work.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::updateUI);
            return;
        }
        Streamer streamer = Streamer.getStreamer();
        String[] userAndPwd = streamer.getUserNameAndPwd();
        if (cidView != null) {
            // A CID of 0 shows "CID: " with nothing after it.
            cidView.setText("CID: " + (cid == 0 ? "" : String.valueOf(cid)));
        }
        // The user and password change only when the SDK returns exactly two strings; otherwise
        // the previous text stays.
        if (userAndPwd != null && userAndPwd.length == 2) {
            if (userView != null) {
                userView.setText(userAndPwd[0]);
            }
            if (pwdView != null) {
                pwdView.setText(userAndPwd[1]);
            }
        }
        if (deviceNameView != null) {
            deviceNameView.setText(streamer.getDeviceName());
        }
        if (statusView != null) {
            statusView.setText(online ? R.string.status_online : R.string.status_offline);
        }
    }

    /**
     * Puts the QR code of the camera's CID into the QR view and asks the screen to show it.
     */
    public void setImage() {
        // With no CID there is nothing to encode, so the screen gets CID_IS_NULL instead of a QR
        // code.
        if (cid == 0) {
            if (handler != null) {
                handler.sendEmptyMessage(Constants.CID_IS_NULL);
            }
            return;
        }
        // 200 dp in pixels; for example, a density of 2.0 gives (int)(400 + 0.5) = 400, so the
        // bitmap is 400×400.
        int size = CommonUtil.dip2px(mContext, 200);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(String.valueOf(cid), BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major index: pixel (x, y) goes to y * size + x; set modules are black
                    // and the rest white.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            if (qrView != null) {
                qrView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            Log.w(TAG, "setImage: " + e);
            // An encode failure returns before SHOW_QR_CODE, so the screen is not asked to show an
            // empty image.
            return;
        }
        if (handler != null) {
            // Sent even when qrView is null, as long as the encoding worked.
            handler.sendEmptyMessage(Constants.SHOW_QR_CODE);
        }
    }

    public String getAppID() {
        return Constants.APPID;
    }

    public String getCompanyID() {
        return Constants.COMPANYID;
    }

    public String getCompanyKey() {
        return Constants.COMPANYKEY;
    }

    public String getLicense() {
        return PrefUtils.getString(mContext, "license");
    }

    /**
     * Keeps the symbol the licence server gave (pref "symbol").
     */
    public void setSymbol(String symbol) {
        PrefUtils.putString(mContext, "symbol", symbol);
    }

    /**
     * The SDK's config folder (the app's files directory).
     */
    public String getConfigPath() {
        return mContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Puts the SDK in licence mode before a licence login.
     */
    public void modifyParentPrivateField() {
        // The flag is static on Streamer, so once set it stays set for every later login in this
        // process.
        Streamer.isAutoAuth = true;
    }
}
