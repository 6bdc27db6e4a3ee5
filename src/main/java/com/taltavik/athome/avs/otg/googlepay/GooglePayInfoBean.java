/*
 * Holds four String fields for a POST to the verify-payment URL, with the body built by
 * JsonSerializer.serialize from this object when requestBody runs. It uses the same URL and the
 * same four fields as PaidOrderReq, but has no constructor that takes them and no pay token field,
 * so each value is set one at a time.
 */
package com.taltavik.athome.avs.otg.googlepay;

import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.http.HttpPostRequest;
import com.taltavik.athome.avs.otg.http.HttpRequestAddress;

public class GooglePayInfoBean extends HttpPostRequest {

	private String payedid;
	private String orderid;
	private String account;
	private String payplatform;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getOrderid() {
		return orderid;
	}
	
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPayplatform() {
		return payplatform;
	}
	
	public void setPayplatform(String payplatform) {
		this.payplatform = payplatform;
	}

	public String getPayedid() {
		return payedid;
	}

	public void setPayedid(String payedid) {
		this.payedid = payedid;
	}
	
	@Override
	public String requestUrl() {
		return HttpRequestAddress.getInstance().getVerifyPaymentUrl();
	}

	@Override
	public String requestBody() {
		return JsonSerializer.serialize(this);
	}

}
