/*
 * Builds a POST to the verify-payment URL, with the body coming from JsonSerializer.serialize on
 * this object at the moment requestBody is called. Values go in through the four-argument
 * constructor or through setters, and the pay token only through setPayToken.
 */
package com.taltavik.athome.avs.otg.googlepay;

import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.http.HttpPostRequest;
import com.taltavik.athome.avs.otg.http.HttpRequestAddress;

public class PaidOrderReq extends HttpPostRequest {

    private String payToken;
    private String orderid;
    private String payedid;
    private String account;
    private String payplatform;

    /**
     * Leaves all five fields null, for callers that fill them through setters.
     */
    public PaidOrderReq(){}

    /**
     * Does not take the pay token, so payToken stays null unless setPayToken is called before
     * requestBody.
     */
    public PaidOrderReq(String orderid, String payedid, String account, String payplatform) {
        this.orderid = orderid;
        this.payedid = payedid;
        this.account = account;
        this.payplatform = payplatform;
    }

    public String getOrderid() {
        return orderid;
    }
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
    public String getPayedid() {
        return payedid;
    }
    public void setPayedid(String payedid) {
        this.payedid = payedid;
    }
    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }
    public String getPayplatform() {
        return payplatform;
    }
    public void setPayplatform(String payplatform) {
        this.payplatform = payplatform;
    }

    @Override
    public String requestUrl() {
        return HttpRequestAddress.getInstance().getVerifyPaymentUrl();
    }

    @Override
    public String requestBody() {
        return JsonSerializer.serialize(this);
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }
}
