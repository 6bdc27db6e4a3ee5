package com.taltavik.athome.avs.otg.web;

import android.content.Context;
import android.webkit.WebView;

import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.googlepay.BuyCloudSuccessRsp;
import com.taltavik.athome.avs.otg.googlepay.GooglePlayInfo;
import com.taltavik.athome.avs.otg.utils.CommonUtil;

import java.util.List;

/**
 * Sends results back to the web page by filling response beans, serializing them to JSON and
 * loading a javascript: URL that calls jKanjia.onSuccess with the uuid and the JSON string. Both
 * arguments are escaped so their text stays inside JavaScript string literals. A single lazily
 * created instance is shared, and its getter is synchronized.
 */
public class JavaCallJS {
    private static JavaCallJS instance;


    public static synchronized JavaCallJS getInstance() {
        if (instance == null) {
            instance = new JavaCallJS();
        }
        return instance;
    }

    // 转义后放入js单引号字符串
    private static String escapeJs(String s) {
        // Backslashes must be doubled before quotes are escaped, or the backslash added for each
        // quote would be doubled too; e.g. a'b\c becomes a\'b\\c.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
    }

    // null原样作为js参数，其余内容(含纯数字或纯字母)一律转为js字符串
    private static String jsArg(String s) {
        // A null uuid becomes the bare JavaScript literal null.
        if (s == null) {
            return String.valueOf(s);
        }
        StringBuilder sb = new StringBuilder("'");
        for (char c : s.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }


    public void obtainGooglePlayPrice(WebView webView
            , int code
            , List<GooglePlayInfo.PackageBean> packageBeanList
            , String uuid) {
        // The response code goes at the top level; language, app id and package list go in the
        // data block.
        GooglePlayInfo playInfo = new GooglePlayInfo();
        GooglePlayInfo.DataBean dataBean = new GooglePlayInfo.DataBean();
        dataBean.setLanguage(CommonUtil.getLanguageValue());
        dataBean.setClient_app_id("YOUR_CLIENT_APP_ID");
        dataBean.setPackageX(packageBeanList);
        playInfo.setCode(code);
        playInfo.setData(dataBean);
        webView.loadUrl("javascript:jKanjia.onSuccess(" + jsArg(uuid) + ", '" + escapeJs(JsonSerializer.serialize(playInfo)) + "');");
    }


    public void buyCloudRspJsonForPay(WebView webView
            , int code
            , String uuid
            , int pay_mode
            , String trade_no, Context context) {
        // Same shape as the price response, with payment mode, trade number and the app version
        // read through the given Context in the data block.
        BuyCloudSuccessRsp buyCloudSuccessRsp = new BuyCloudSuccessRsp();
        BuyCloudSuccessRsp.DataBean dataBean = new BuyCloudSuccessRsp.DataBean();
        buyCloudSuccessRsp.setCode(code);
        dataBean.setClient_app_id("YOUR_CLIENT_APP_ID");
        dataBean.setLanguage(CommonUtil.getLanguageValue());
        dataBean.setClient_app_version(CommonUtil.getVersionName(context));
        dataBean.setPayment_mode(pay_mode);
        dataBean.setTrade_no(trade_no);
        buyCloudSuccessRsp.setData(dataBean);
        webView.loadUrl("javascript:jKanjia.onSuccess(" + jsArg(uuid) + ", '" + escapeJs(JsonSerializer.serialize(buyCloudSuccessRsp)) + "');");
    }


}
