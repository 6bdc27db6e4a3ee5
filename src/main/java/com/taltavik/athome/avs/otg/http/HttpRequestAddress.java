/*
 * Hands out payment-service URLs from one lazily created shared instance. The suborder, verify,
 * point and card URLs each come from a fixed production address, unless setTestPayURL has stored a
 * non-empty base; then a short suffix is appended to that base instead. The token and checkout
 * URLs build on the fixed pay root either way. Every call to getInstance also resets CLOUD_BUY_URL
 * to an empty string.
 */
package com.taltavik.athome.avs.otg.http;

import android.text.TextUtils;

public final class HttpRequestAddress {

    private static HttpRequestAddress instance;

    public static final String AWS_VERSION = "2.1";

    public static String CLOUD_BUY_URL;

    // 与 com.torralia.viewer.http.HttpRequestAddress 的用户系统支付根地址相同
    private static String USERSYSTEM_ROOT_URL = "http://cn.vendor.example/vendor_pay";

    // 与本类生产环境的支付地址(prepay、verify)同一主机
    private static String ANDROIDPAY_ROOT_URL = "https://pay.vendor.example";
    /**
     * 用来测试支付接口使用,真实生产环境请不要设置
     */
    private String testPayUrl;


    /**
     * The instance is built on the first call and reused after that, but CLOUD_BUY_URL is cleared
     * on every call, not just the first.
     */
    public static HttpRequestAddress getInstance() {
        if (instance == null) {
            instance = new HttpRequestAddress();
        }
      CLOUD_BUY_URL = "";
        return instance;
    }

    /**
     * 测试支付地址设置,默认URL是生产环境地址
     */
    public void setTestPayURL(String testPayURL) {
        this.testPayUrl = testPayURL;
    }

    //AtHome支付系统URL

    /**
     * @return 创建子订单
     */
    public String createSuborderUrl() {
        // TextUtils.isEmpty counts both null and "" as empty, so the test base applies only after
        // real text was set. The suffix is appended with no separator: a base ending in "/" gives
        // base + "suborder", while a base without the slash runs the two together.
        if (!TextUtils.isEmpty(this.testPayUrl)) {
            //测试模式使用
            return new StringBuilder(this.testPayUrl).append("suborder").toString();
        }

        return "https://pay.vendor.example/orders/transaction/prepay";
    }



    /**
     * @return 验证成功之后订单明细
     */
    public String getVerifyPaymentUrl() {
        if (!TextUtils.isEmpty(this.testPayUrl)) {
            //测试模式
            return new StringBuilder(this.testPayUrl).append("paidorder").toString();
        }
        return "https://pay.vendor.example/pays/google/verify";
    }


    /**
     * 点券支付
     */
    public String payforpointUrl() {
        if (!TextUtils.isEmpty(this.testPayUrl)) {
            //测试模式使用
            return new StringBuilder(this.testPayUrl).append("payforpoint").toString();
        }
        // Unlike the test branch, the production branch supplies its own leading slash before the
        // path segment.
        return new StringBuilder(USERSYSTEM_ROOT_URL).append("/payforpoint").toString();
    }


    /**
     * 卡片兑换(云充卡)
     */
    public String payforcardUrl() {
        if (!TextUtils.isEmpty(this.testPayUrl)) {
            //测试模式使用
            return new StringBuilder(this.testPayUrl).append("payforcard").toString();
        }
        return new StringBuilder(USERSYSTEM_ROOT_URL).append("/payforcard").toString();
    }

    /**
     * 下单支付时候验证商家后台是否存在令牌
     */
    public String AndroidPayToken() {
        // There is no test override here; both of these always build on ANDROIDPAY_ROOT_URL.
        return new StringBuilder(ANDROIDPAY_ROOT_URL).append("/token").toString();
    }


    /**
     * 提交订单信息
     */
    public String AndroidPayCheckouts() {
        return new StringBuilder(ANDROIDPAY_ROOT_URL).append("/checkouts").toString();
    }
}
