/*
 * Holds the web addresses the app loads or calls: help pages for domestic and foreign users,
 * policy pages, and purchase, upgrade-check, version and payment endpoints.
 */
package com.taltavik.athome.avs.otg.common;

/**
 * 加载web页面的配置文件
 *
 *
 */
public class WebConstants {

    public static final String DOMESTIC_HELP_ADDRESS = "https://www.vendor-cn.example/otg-help.html";
    public static final String FOREIGN_HELP_ADDRESS = "https://www.vendor.example/otg-help.html";
    public static final String PRIVACY_POLICY = "http://update.vendor.example/app/usb-camera-livestream-privacy-policy-en.html";
    public static final String AGREEMENT_POLICY = "http://update.vendor.example/app/usb-camera-livestream-useragreement-en.html";
    public static final String domain_url_en = "https://pay.shop.example/";
    /**
     * Templates with positional placeholders {0}, {1} and so on. Each value is substituted by its
     * index, so callers must pass arguments in the listed order.
     */
    public static final String BUY_ACTIVE = "https://pay.shop.example/payspage/foreign/otg-purchase.html?language={0}&session_id={1}&company_id={2}&client_app_id={3}&client_app_version={4}&user_host={5}&info_host={6}";
    public static final String UPDATE_CHECK_VERSION = "https://update.vendor-cn.example/appversion/ckversion.php?v={0}&lan={1}&app={2}&cid={3}";
    public static final String get_appversion_url = "http://update.vendor.example/api/version.php?company_id={0}&app_id={1}&cid={2}&region={3}&language={4}&current_version={5}&os_version={6}&brand={7}";
    /**
     * Formed by appending a path to domain_url_en, so both endpoints follow that base. Both are
     * still compile-time constants.
     */
    public static final String athomewatch_google_verify_url = domain_url_en + "pays/google/verify";
    public static final String athomewatch_create_order_url = domain_url_en + "orders/transaction/prepay";
    /**
     * Unlike the other templates, this one is not final and can be reassigned at run time.
     */
    public static String online_customer_service = "https://pay.shop.example/payspage/foreign/IM.html?session_id={0}&client_app_id={1}&language={2}&time_zone={3}";

}
