package com.taltavik.athome.avs.otg.web;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Intercepts prompt() messages that carry the jsbridge prefix, splits out a uuid, a method name
 * and JSON, and dispatches them to JSBridge; it also drives an optional progress bar and title
 * view supplied through setTitle. Every prompt is confirmed and reported as handled, so WebView
 * shows no dialog of its own.
 */
public class JSBridgeWebChromeClient extends WebChromeClient {

    boolean isShowTitle = false;
    private static final String TAG = "JSBridgeWebChromeClient";
    private TextView textView;
    private ProgressBar pb_loading;

    /**
     * Enables title updates; onProgressChanged does nothing while the bar is null.
     */
    public void setTitle(TextView textView, ProgressBar pb_loading) {
        this.textView = textView;
        this.pb_loading = pb_loading;
        isShowTitle = true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Log.i(TAG, "onJsPrompt---url: " + url);
        Log.i(TAG, message);
        if (!TextUtils.isEmpty(message)) {
            if(message.startsWith("http://jsbridge/")){
                //当调用到js方法时 弹出prompt windows 进行字符串拦截
                try {
                    String msg=message.replace("http://jsbridge/","");
                    // Limit 2 keeps any '?' inside the JSON; e.g. after the prefix,
                    // 'x:abc/otgPayResult?{}' gives uuid 'abc', method 'otgPayResult' and JSON
                    // '{}'.
                    String[] pathAndJson=msg.split("[?]", 2) ;
                    String[] typeAndCall=pathAndJson[0].split(":");
                    String[] uuidAndMethod=typeAndCall[1].split("/");
                    execute(uuidAndMethod[1],uuidAndMethod[0],pathAndJson[1]);
                    result.confirm("result");
                }catch (Exception e){
                    e.printStackTrace();
                    //调用js中的回调函数并传递参数
                    view.loadUrl("javascript:jKanjia.onFailure();");
                }
            }
        }
        result.confirm("result");
        return true;
    }


    private void execute(String methodname, String uuid, String jsonInfo) {
        Log.i(TAG, "execute methodname:" + methodname + ",uuid:" + uuid + ",jsonInfo:" + jsonInfo);
        // Unknown method names are ignored; otgPayResult drops the uuid.
        switch (methodname) {
            case "buyCloudServiceByMoney":
                JSBridge.buyCloudServiceByMoney(uuid, jsonInfo);
                break;
            case "obtainAppStorePrice":
                JSBridge.obtainAppStorePrice(uuid, jsonInfo);
                break;
            case "otgPayResult":
                JSBridge.otgPayResult(jsonInfo);
                break;
        }
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (pb_loading == null) {
            return;
        }
        pb_loading.setProgress(newProgress);
        // At 100 the bar is hidden, and nothing here shows it again.
        if (newProgress == 100) {
            pb_loading.setVisibility(View.GONE);
        }
    }


    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (isShowTitle&&title!=null){
            // Titles contained in the current URL are skipped, such as when the address itself is
            // reported as the title.
            if (!view.getUrl().contains(title)){
                if (textView!=null){
                    textView.setText(title);
                }
            }
        }
    }
}
