/*
 * Static relay from the WebView prompt handler to one CloudJsCallback kept in a process-wide
 * static field; registering again replaces the previous callback.
 */
package com.taltavik.athome.avs.otg.web;

/**
 * js接口
 */
public class JSBridge {

    private static CloudJsCallback cloudJsCallback;


    public static void registerCloudJsCallback(CloudJsCallback callback){
        cloudJsCallback = callback;
    }

    /**
     * otg支付状态回调
     */
    public static void otgPayResult(String jsonInfo) {
        if (cloudJsCallback !=null){
            cloudJsCallback.otgPayResult(jsonInfo);
        }

    }

    /**
     * 获取appStore的价格
     * @param uuid
     * @param obtainInfo
     */
    public static void obtainAppStorePrice(String uuid,String obtainInfo) {
        // A callback must already be registered: this method and buyCloudServiceByMoney
        // dereference it directly, while otgPayResult skips the call when none is set.
        cloudJsCallback.onObtainAppStorePrice(uuid, obtainInfo);
    }

    /**
     * 通过Money购买
     * @param uuid
     * @param cloudPayInfo
     */
    public static void buyCloudServiceByMoney(String uuid,String cloudPayInfo) {
        cloudJsCallback.onBuyCloudServiceByMoney(uuid,cloudPayInfo);
    }

}
