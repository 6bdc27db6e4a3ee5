/*
 * Receives web page requests forwarded by JSBridge, each with raw JSON text.
 */
package com.taltavik.athome.avs.otg.web;

public interface CloudJsCallback {

    void otgPayResult(String jsonInfo);

    void onObtainAppStorePrice(String uuid,String obtainInfo);

    void onBuyCloudServiceByMoney(String uuid,String cloudPayInfo);

}
