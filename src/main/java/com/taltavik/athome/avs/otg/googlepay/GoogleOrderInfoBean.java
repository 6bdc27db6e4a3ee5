/*
 * Describes a POST request to the same verify-payment address that GooglePayInfoBean and
 * PaidOrderReq use, with a body built by JsonSerializer.serialize from this object. It has no
 * explicit constructor, so every field starts as null or 0 and must be filled through its setter
 * before requestBody runs. The fields carry the device, app, company, session, hosts, region,
 * payment mode, language and trade type of the order.
 */
package com.taltavik.athome.avs.otg.googlepay;

import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.http.HttpPostRequest;
import com.taltavik.athome.avs.otg.http.HttpRequestAddress;

public class GoogleOrderInfoBean extends HttpPostRequest {


    /**
     * Held as a long, while CreateSuborderReq keeps its avscid as a String, so a value moved
     * between the two needs converting.
     */
    private long avs_cid;
    private String model_id;
    private String app_id;
    private String company_id;
    private String session_id;
    private String user_host;
    private String info_host;
    private int region_id;
    private int payment_mode;
    /**
     * An int that stays 0 when setLanguage is never called.
     */
    private int language;
    private String trade_type;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getAvs_cid() {
        return avs_cid;
    }

    public void setAvs_cid(long avs_cid) {
        this.avs_cid = avs_cid;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getUser_host() {
        return user_host;
    }

    public void setUser_host(String user_host) {
        this.user_host = user_host;
    }

    public String getInfo_host() {
        return info_host;
    }

    public void setInfo_host(String info_host) {
        this.info_host = info_host;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public int getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(int payment_mode) {
        this.payment_mode = payment_mode;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return this.language;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }
    /**
     * Shares getVerifyPaymentUrl with the other two payment request classes, so only the body
     * contents tell these requests apart.
     */
    @Override
    public String requestUrl() {
        return HttpRequestAddress.getInstance().getVerifyPaymentUrl();
    }

    @Override
    public String requestBody() {
        return JsonSerializer.serialize(this);
    }

}
