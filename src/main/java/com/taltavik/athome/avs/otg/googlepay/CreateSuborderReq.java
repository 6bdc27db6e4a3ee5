/*
 * Describes a POST request whose target comes from HttpRequestAddress.createSuborderUrl and whose
 * body is JsonSerializer.serialize applied to the request object itself. The constructor fills
 * only the session id, avscid and pay type, and every other field stays null, or 0 for region_id,
 * until its setter is called. Because requestBody reads the object only when it runs, all setters
 * have to be called before the body is produced, and later changes show up in any later call.
 */
package com.taltavik.athome.avs.otg.googlepay;

import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.http.HttpPostRequest;
import com.taltavik.athome.avs.otg.http.HttpRequestAddress;

public class CreateSuborderReq extends HttpPostRequest {
    private String sessionid;
    private String avscid;
    /**
     * Language is a String here, while GoogleOrderInfoBean and the DataBean of BuyCloudSuccessRsp
     * keep language as an int.
     */
    private String language;
    private int paytype;
    private String payplatform;
    private String currency;
    private String account;
    private int region_id;
    /**
     * Price is held as a String, so no numeric check or rounding is done on it in this class.
     */
    private String price;
    private String userurl;
    private String infourl;
    private String appid;
    private String companyid;
    private String company_key;
    private String poid;

    public String getUserurl() {
        return userurl;
    }

    public String getInfourl() {
        return infourl;
    }

    public String getAppid() {
        return appid;
    }

    public String getCompanyid() {
        return companyid;
    }

    public String getCompany_key() {
        return company_key;
    }

    /**
     * There is no no-arg constructor, so every instance starts with these three values set and the
     * rest left to setters.
     */
    public CreateSuborderReq(String sessionid, String avscid, int paytype) {
        this.sessionid = sessionid;
        this.avscid = avscid;
        this.paytype = paytype;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvscid() {
        return avscid;
    }

    public void setAvscid(String avscid) {
        this.avscid = avscid;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public String getPayplatform() {
        return payplatform;
    }

    public void setPayplatform(String payplatform) {
        this.payplatform = payplatform;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUserurl(String userurl) {
        this.userurl = userurl;
    }

    public void setInfourl(String infourl) {
        this.infourl = infourl;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void setCompany_key(String company_key) {
        this.company_key = company_key;
    }

    public String getPoid() {
        return poid;
    }

    public void setPoid(String poid) {
        this.poid = poid;
    }

    /**
     * The URL is looked up from the HttpRequestAddress instance on each call rather than stored in
     * the object.
     */
    @Override
    public String requestUrl() {
        return HttpRequestAddress.getInstance().createSuborderUrl();
    }

    @Override
    public String requestBody() {
        return JsonSerializer.serialize(this);
    }
}
