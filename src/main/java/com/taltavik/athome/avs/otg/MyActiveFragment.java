/*
 * Shows a dialog for activating the device, either by typing a 16-character activation code that
 * is checked by an HTTP request, or through a purchase page loaded in a WebView. onCreateView
 * reads the "type" argument and binds the views. setViewState then builds a signed JWT from symbol
 * data saved in the "SYMBOL" shared preferences, puts it into the purchase URL, and picks which
 * panel is visible. Results go to an ActiveResult listener: the code path reports from
 * checkLisence's AsyncTask, and the web path reports from messages posted to mHandler, which is
 * handed to CloudBase.
 */
package com.taltavik.athome.avs.otg;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.athome.avs.otg.bean.ReqBeanCheckLicense;
import com.taltavik.athome.avs.otg.bean.ReqBeanGetSymbolFromSN;
import com.taltavik.athome.avs.otg.bean.ResBeanCheckLicense;
import com.taltavik.athome.avs.otg.bean.ResBeanGetSymbol;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.athome.avs.otg.web.CloudBase;
import com.taltavik.rvs.internal.RvsInternal;
import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.rvs.streamer.util.LogUtil;
import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.torralia.viewer.http.UserHttpApi;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 激活页面（激活码 / 密钥激活）
 *
 */
public class MyActiveFragment extends DialogFragment implements
        View.OnClickListener {

    private static final String TAG = "MyActiveFragment";
    private ProgressBar pb_loading;
    private WebView webview;
    private TextView tv_title;
    private ImageView iv_close_dialog;
    private ImageView iv_back;
    private Streamer streamer;
    private ProgressDialog mWaitingDialog;
    private LinearLayout ll_active_container;
    private LinearLayout ll_active_code;
    private LinearLayout ll_web_container;
    private LinearLayout ll_bottom_container;
    private EditText edt_license;
    private TextView tv_submit;
    /**
     * Trimmed text from edt_license, set on the main thread before checkLisence starts and read by
     * its background task.
     */
    private String inputLicense;

    private Context mContext;
    private CloudBase cloudBase;
    private TextView tv_active_code;
    private TextView tv_active_secretkey;
    /**
     * Taken from the "type" argument: "1" opens the choice panel with the WebView prepared, "2"
     * opens the code panel, and any other value opens the web panel.
     */
    private String type;

    public MyActiveFragment() {
    }

    /**
     * Deserialized from the "callback" preference entry; provides the mid claim and the secret key
     * that signs the JWT.
     */
    private ResBeanGetSymbol getSymnolBean;

    /**
     * Deserialized from the "content" preference entry; provides the optional mac claim and the
     * device_id used in the claims and by CloudBase.
     */
    private ReqBeanGetSymbolFromSN reqSymbolBean;
    private String jwt;
    private String format_url;

    private ActiveResult activeResult;

    /**
     * getData must run before setViewState because setViewState branches on type, and initView
     * must run before it because it toggles visibility on the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.my_activity_active, null);
        getData();
        initView(view);

        setViewState();
        setListener();
        return view;
    }

    /**
     * Both preference entries need to hold JSON, because reqSymbolBean and getSymnolBean are
     * dereferenced below without null checks.
     */
    private void setViewState() {
        String symbolString = mContext.getSharedPreferences("SYMBOL", Context.MODE_PRIVATE).getString("content", "");
        if (!TextUtils.isEmpty(symbolString)) {
            reqSymbolBean = JsonSerializer.deSerialize(symbolString, ReqBeanGetSymbolFromSN.class);
        }

        String reslutSymbol = mContext.getSharedPreferences("SYMBOL", Context.MODE_PRIVATE).getString("callback", "");
        if (!TextUtils.isEmpty(reslutSymbol)) {
            getSymnolBean = JsonSerializer.deSerialize(reslutSymbol, ResBeanGetSymbol.class);
        }

        // The claims map carries company_id, app_id, device_id and mid; mac is added only when it
        // is non-null and differs from the fixed value compared below.
        Map<String, Object> claims = new HashMap<String, Object>();
        claims.put("company_id", "YOUR_COMPANY_ID");
        claims.put("app_id", "YOUR_APP_ID");
        if (reqSymbolBean.getMac() != null && !reqSymbolBean.getMac().equals("02:00:00:00:00:00"))
            claims.put("mac", reqSymbolBean.getMac());
        claims.put("device_id", reqSymbolBean.getDevice_id());
        claims.put("mid", getSymnolBean.getDesc().getMid());

        // Sets the token to expire ten days from now at the same time of day, so one built on day
        // 100 of the year expires on day 110.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 10);
        // Keys.hmacShaKeyFor builds the HMAC key from the secret key's bytes in the platform
        // default charset; it throws WeakKeyException for keys shorter than 256 bits.
        jwt = Jwts.builder()
                .setSubject("OTG")
                .setIssuer("ExampleIssuer")
                .signWith(Keys.hmacShaKeyFor(getSymnolBean.getDesc().getSecret_key().getBytes()))
                .setClaims(claims)
                .setExpiration(calendar.getTime()).compact();

        RvsInternal.getRvsInternalInstance().getUserAddr();
        // The info host becomes the info_host query parameter; user_host is passed as the fixed
        // text "no_host".
        String infoHost = RvsInternal.getRvsInternalInstance().getInfoAddr();

        // MessageFormat fills {0} to {6} in argument order, so the JWT goes into session_id and
        // the app version into client_app_version.
        format_url = MessageFormat.format(
                "https://pay.example/payspage/foreign/otg-purchase.html?language={0}&session_id={1}&company_id={2}&client_app_id={3}&client_app_version={4}&user_host={5}&info_host={6}",
                CommonUtil.getLocalLanguage(mContext), jwt,
                "YOUR_COMPANY_ID", "YOUR_APP_ID",
                CommonUtil.getVersionName(mContext), "no_host", infoHost);
        // session token is masked so it does not end up in the log
        Log.i(TAG, "setViewState--format_url: " + format_url.replace(jwt, "***"));

        // Type "1" starts on the choice panel but still builds CloudBase, so the web panel works
        // if the user switches to it from there.
        if (type.equals("1")) {
            tv_title.setText(R.string.hint);
            ll_active_container.setVisibility(View.VISIBLE);
            ll_bottom_container.setVisibility(View.VISIBLE);
            ll_active_code.setVisibility(View.GONE);
            ll_web_container.setVisibility(View.GONE);

            // CloudBase gets mHandler, which is how it reports back through the messages handled
            // below.
            cloudBase = new CloudBase(mContext, format_url, webview, pb_loading, mHandler, jwt, reqSymbolBean.getDevice_id());
            cloudBase.initWebView();
        } else if (type.equals("2")) {
            tv_title.setText(R.string.active_code);
            ll_active_code.setVisibility(View.VISIBLE);
            ll_active_container.setVisibility(View.GONE);
            ll_bottom_container.setVisibility(View.GONE);
            ll_web_container.setVisibility(View.GONE);
        } else {
            tv_title.setText(R.string.active_secretkey);
            ll_web_container.setVisibility(View.VISIBLE);
            ll_active_container.setVisibility(View.GONE);
            ll_active_code.setVisibility(View.GONE);
            ll_bottom_container.setVisibility(View.GONE);

            cloudBase = new CloudBase(mContext, format_url, webview, pb_loading, mHandler, jwt, reqSymbolBean.getDevice_id());
            cloudBase.initWebView();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and may touch views and dismiss the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 closes the dialog and reports web-path success as true, whatever the
                // type.
                case 1:
                    dismiss();
                    activeResult.onActiveSecretKeyListener(true);

                    break;
                // For message 999, msg.obj must be an Integer because the cast unboxes it. A
                // nonzero result reports true when type is "1" and false otherwise; a zero result
                // only closes the dialog.
                case 999:
                    Log.i(TAG, "handleMessage---type: " + type);
                    dismiss();
                    int result = (int)msg.obj;
                    if (result != 0) {
                        if (activeResult != null) {

                            if (type.equals("1")) {
                                activeResult.onActiveSecretKeyListener(true);
                            } else {
                                activeResult.onActiveSecretKeyListener(false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The arguments Bundle has to be present and contain "type", since type is compared with
     * equals in several places.
     */
    private void getData() {
        streamer = Streamer.getStreamer();
        Bundle bd = getArguments();
        type = bd.getString("type");
    }

    private void initView(View view) {
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        webview = (WebView) view.findViewById(R.id.webview);
        ll_web_container = (LinearLayout) view.findViewById(R.id.ll_web_container);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        ll_active_container = (LinearLayout) view.findViewById(R.id.ll_active_container);
        ll_active_code = (LinearLayout) view.findViewById(R.id.ll_active_code);
        ll_bottom_container = (LinearLayout) view.findViewById(R.id.ll_bottom_container);
        edt_license = (EditText) view.findViewById(R.id.edt_license);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        tv_active_code = (TextView) view.findViewById(R.id.tv_active_code);
        tv_active_secretkey = (TextView) view.findViewById(R.id.tv_active_secretkey);
    }

    private void setListener() {
        iv_close_dialog.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_active_code.setOnClickListener(this);
        tv_active_secretkey.setOnClickListener(this);
    }

    /**
     * Sizes the dialog after it exists. On a 1080 by 1920 px screen at density 3, the 48 dp margin
     * is 144 px and the 12 dp margin is 36 px, giving 936 by 1884 px.
     */
    @Override
    public void onStart() {
        super.onStart();
	/* 弹出框大小为屏幕尺寸减去边距 */
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(
                dm.widthPixels - CommonUtil.dip2px(mContext, 24 * 2),
                dm.heightPixels - CommonUtil.dip2px(mContext, 12 * 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back first steps through WebView history and closes the dialog only when there is no
            // page to go back to.
            case R.id.iv_back:
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    dismiss();
                }
                break;
            // In type "1" the close button returns from a sub-panel to the choice panel and closes
            // the dialog only from the choice panel itself; other types close at once.
            case R.id.iv_close_dialog:
                if (type.equals("1")) {
                    if (ll_active_container.getVisibility() == View.VISIBLE) {
                        dismiss();
                    } else {
                        tv_title.setText(R.string.hint);
                        ll_active_container.setVisibility(View.VISIBLE);
                        ll_bottom_container.setVisibility(View.VISIBLE);
                        ll_active_code.setVisibility(View.GONE);
                        ll_web_container.setVisibility(View.GONE);
                    }
                } else {
                    dismiss();
                }
                break;
            case R.id.tv_active_code:
                ll_active_container.setVisibility(View.GONE);
                ll_bottom_container.setVisibility(View.GONE);
                tv_title.setText(R.string.active_code);
                ll_active_code.setVisibility(View.VISIBLE);

                break;
            case R.id.tv_active_secretkey:
                ll_active_container.setVisibility(View.GONE);
                ll_bottom_container.setVisibility(View.GONE);
                ll_active_code.setVisibility(View.GONE);
                tv_title.setText(R.string.active_secretkey);
                ll_web_container.setVisibility(View.VISIBLE);

                break;
            // The empty check uses the raw text and the length check uses the trimmed text. Input
            // of spaces only passes the first check but trims to length 0 and gets the
            // 16-character toast; a 16-character code with spaces around it passes.
            case R.id.tv_submit:
                if (TextUtils.isEmpty(edt_license.getText())) {
                    Toast.makeText(mContext, R.string.input_activi_code,
                            Toast.LENGTH_SHORT).show();
                } else {
                    inputLicense = edt_license.getText().toString().trim();
                    if (inputLicense.length() == 16) {
                        checkLisence();
                    } else {
                        Toast.makeText(getActivity(), "请输入16位激活码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reset to 0 at the start of each background run and read in onPostExecute to choose the
     * failure message.
     */
    private int errorCode;

    /**
     * onPreExecute runs on the main thread and shows the blocking wait dialog; the HTTP call runs
     * in doInBackground, and onPostExecute handles the result back on the main thread.
     */
    private void checkLisence() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaitDialog(R.string.checklicense);

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                errorCode = 0;
                ReqBeanCheckLicense reqBean = new ReqBeanCheckLicense();
                // The request carries app id, company id, company key (turned into text with
                // String.valueOf) and the typed license, serialized to JSON.
                reqBean.setApp_id(MyAvsHelper.getInstance().getAppID());
                reqBean.setCompany_id(MyAvsHelper.getInstance().getCompanyID());
                reqBean.setCompany_key(String.valueOf(MyAvsHelper.getInstance().getCompanyKey()));
                reqBean.setLicense(inputLicense);
                String reqStr = JsonSerializer.serialize(reqBean);

                String callback = UserHttpApi.getInstance().doRequestPostForURL(reqStr, "http://wap.example/custom/device/imei/verifylicense", "");
                LogUtil.writeLog("doInBackground: callback==============" + callback);

                // Success needs a non-empty response whose code is "1000". Code "9999" sets
                // errorCode to 9999; any other code, an undeserializable body or an empty response
                // fails with errorCode 0.
                if (!TextUtils.isEmpty(callback)) {
                    ResBeanCheckLicense resBeanCheckLicense = JsonSerializer.deSerialize(callback, ResBeanCheckLicense.class);
                    if (resBeanCheckLicense != null && resBeanCheckLicense.getCode().equals("1000")) {
                        return true;
                    } else {
                        boolean hasBean = resBeanCheckLicense == null ? false : true;
                        if (hasBean && resBeanCheckLicense.getCode().equals("9999")) {
                            errorCode = 9999;
                        }
                        return false;
                    }

                } else {
                    return false;
                }
            }

            // On success it saves the license and a "needupload" flag, sets the helper's
            // isNeedActCode, and reports through onActiveCodeListener (true for type "1", false
            // otherwise) before closing. On failure the toast depends on errorCode, and focus
            // returns to the input.
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    dismissDialog();
                    PrefUtils.putString(mContext, "license", inputLicense);
                    PrefUtils.putBoolean(mContext, "needupload", true);
                    MyAvsHelper.getInstance().isNeedActCode = true;
                    MyAvsHelper.getInstance().modifyParentPrivateField();
                    if (activeResult != null) {
                        if (type.equals("1")) {
                            activeResult.onActiveCodeListener(true);
                        } else {
                            activeResult.onActiveCodeListener(false);
                        }
                    }
                    dismiss();
                } else {
                    dismissDialog();
                    if (errorCode == 9999) {
                        Toast.makeText(mContext, R.string.active_error_msg,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.has_other_activi,
                                Toast.LENGTH_SHORT).show();
                    }
                    edt_license.requestFocus();
                }
            }

        }.execute();
    }

    /**
     * dismissDialog runs first, so a dialog that is showing gets closed and nulled and a new one
     * is built. A dialog that exists but is not showing is reused, and the message set below
     * updates it. It cannot be cancelled, so it stays until the request finishes.
     */
    private void showWaitDialog(int message) {
        dismissDialog();
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(mContext);
            mWaitingDialog.setMessage(getString(message));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.setCanceledOnTouchOutside(false);
        }
        mWaitingDialog.setMessage(getString(message));
        mWaitingDialog.show();
    }

    /**
     * dismiss the progress dialog
     */
    private void dismissDialog() {
        // The reference is cleared only when the dialog was showing, which is what makes
        // showWaitDialog build a fresh one in that case.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    /**
     * Without a listener, the code path's result is dropped after the checks on activeResult.
     */
    public void setActiveResult(ActiveResult activeResult) {
        this.activeResult = activeResult;
    }

    /**
     * onActiveCodeListener reports the activation-code path and onActiveSecretKeyListener the web
     * path; the flag is true when the dialog was opened with type "1" or when message 1 arrives.
     */
    public interface ActiveResult {

        void onActiveCodeListener(boolean isResult);

        void onActiveSecretKeyListener(boolean isResult);
    }
}
