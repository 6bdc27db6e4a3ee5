/*
 * Makes account and device calls to the user service. Each method builds a JSON body and passes it
 * to doRequest with the endpoint name that fills the {0} of user_url. getInstance sets user_url to
 * the domestic pattern on first use, and setCnUrl switches it. That choice also decides the hosts
 * HttpRequestAddress.getInstance picks. Each call returns the decrypted reply, HttpApi.TIME_OUT on
 * a socket timeout, or null on other request failures, since doRequest catches them.
 */
package com.torralia.viewer.http;

import android.util.Log;

import java.text.MessageFormat;

import org.json.JSONObject;

public class UserHttpApi  extends HttpApi {
	private static final String cnUrl = "http://cn.vendor.example/user/{0}";
	private static final String comUrl = "http://203.0.113.10/user/{0}";
	private static UserHttpApi instance;
	/**
	 * This push-service pattern has {0} and {1} slots. It is set on each getInstance call, so
	 * send_testEmail needs getInstance to have run.
	 */
	static String test_email;
	
	public static UserHttpApi getInstance()
	{
		if (instance == null)
		{
			instance = new UserHttpApi();
			// Set only on first creation, so a region chosen later with setCnUrl survives further
			// getInstance calls.
			user_url = cnUrl;
		}
		test_email="http://push.vendor.example/push/{0}/{1}/@testmail";
		return instance;
	}
	
	public static void setCnUrl(boolean flag)
	{
		if (flag) {
			Log.i("UserHttpApi", "UserHttpApi setCnUrl:" + cnUrl);
			user_url = cnUrl;
		}else {
			Log.i("UserHttpApi", "UserHttpApi setCnUrl:" + comUrl);
			user_url = comUrl;
		}
	}
	
	/**
	 * user_url must already be set, or equals throws NullPointerException.
	 */
	public static boolean isUsedCnUrl()
	{
		if (user_url.equals(cnUrl)) {
			return true;
		}else {
			return false;
		}
	}
	
	
	/**
	 * JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
	 * characters. service is written as a bare JSON number.
	 */
	public String reg(String account,String password,String cid,String pushid,int service, String company_id, String appid) throws Exception{
		StringBuilder content_reg=new StringBuilder();
		content_reg=content_reg.append("{\"account\":").append(JSONObject.quote(account)).append(",");
		content_reg.append("\"password\":").append(JSONObject.quote(password)).append(",");
		content_reg.append("\"language\":\"").append(getLanguage()).append("\",");
		content_reg.append("\"cid\":").append(JSONObject.quote(cid)).append(",");
		content_reg.append("\"userkey\":").append(JSONObject.quote(pushid)).append(",");
		content_reg.append("\"service\":").append(service).append(",");
		content_reg.append("\"appid\":").append(JSONObject.quote(appid)).append(",");
		content_reg.append("\"company_id\":").append(JSONObject.quote(company_id)).append("}");
		return doRequest(content_reg.toString(),"reg");
	}
	
	public String login(String account,String password,String cid,int service, String company_id, String appid) throws Exception{
		StringBuilder content_Login=new StringBuilder();
		content_Login=content_Login.append("{\"account\":").append(JSONObject.quote(account)).append(",");
		content_Login.append("\"password\":").append(JSONObject.quote(password)).append(",");
		
		content_Login.append("\"cid\":").append(JSONObject.quote(cid)).append(",");
		content_Login.append("\"service\":").append(service).append(",");
		content_Login.append("\"appid\":").append(JSONObject.quote(appid)).append(",");
		content_Login.append("\"company_id\":").append(JSONObject.quote(company_id)).append("}");
		return doRequest(content_Login.toString(),"login");
	}
	
	public String loginToTcl(String account,String token, String cid,int service) throws Exception{
		StringBuilder content_Login=new StringBuilder();
		content_Login=content_Login.append("{\"account\":").append(JSONObject.quote(account)).append(",");
		content_Login.append("\"token\":").append(JSONObject.quote(token)).append(",");
		content_Login.append("\"third_symbol\":\"TCL\",");
		// Unlike account and token, cid goes between literal quotes unescaped, so it must not
		// contain quotes or backslashes.
		content_Login.append("\"cid\":\"").append(cid).append("\",");
		content_Login.append("\"service\":").append(service);
		content_Login.append("}");
		return doRequest(content_Login.toString(), "loginthird");
	}
	
	public String logout(String sessionid) throws Exception{
		StringBuilder content_Logout=new StringBuilder();
		// The session id is appended unescaped, as in the other session-based bodies below.
		content_Logout=content_Logout.append("{\"sessionid\":\"").append(sessionid).append("\"}");
		return doRequest(content_Logout.toString(), "logout");
	}
	
	public String retrieve(String account,String company_id, String appid) throws Exception{
		StringBuilder content_retrieve=new StringBuilder();
		content_retrieve=content_retrieve.append("{\"account\":").append(JSONObject.quote(account)).append(",");
		content_retrieve.append("\"language\":\"").append(getLanguage()).append("\",");
		// appid and company_id are unescaped here, while reg and login pass them through
		// JSONObject.quote.
		content_retrieve.append("\"appid\":\"").append(appid).append("\",");
		content_retrieve.append("\"company_id\":\"").append(company_id).append("\"}");
		return doRequest(content_retrieve.toString(), "retrieve");
	}
	public String synccid(String sessionid,String updatetime) throws Exception{
		StringBuilder content_synccid=new StringBuilder();
		content_synccid=content_synccid.append("{\"sessionid\":\"").append(sessionid).append("\",");
		// ts is sent as a JSON string, not a number.
		content_synccid=content_synccid.append("\"ts\":\"").append(updatetime).append("\"}");
		Log.i("DevSync","synccid ts:"+updatetime);
		return doRequest(content_synccid.toString(),"synccid");
	}
	public String addCid(String sessionid,String cid,String cuser,String cpasswd) throws Exception{
		StringBuilder content_addcid=new StringBuilder();
		content_addcid=content_addcid.append("{\"sessionid\":\"").append(sessionid).append("\",");
		content_addcid=content_addcid.append("\"cid\":\"").append(cid).append("\",");
		// Only the device credentials are escaped, while sessionid and cid are inserted raw.
		content_addcid=content_addcid.append("\"cpasswd\":").append(JSONObject.quote(cpasswd)).append(",");
		content_addcid=content_addcid.append("\"cuser\":").append(JSONObject.quote(cuser)).append("}");
		
		return doRequest(content_addcid.toString(), "cid_add");
	}
	
        /**
         * Builds the same fields as addCid but posts to the "updatecid" endpoint.
         */
        public String cid_update(String sessionId,String cid,String cuser,String cpasswd) throws Exception{
		StringBuilder content_updatecid=new StringBuilder();
		content_updatecid=content_updatecid.append("{\"sessionid\":\"").append(sessionId).append("\",");
		content_updatecid=content_updatecid.append("\"cid\":\"").append(cid).append("\",");
		content_updatecid=content_updatecid.append("\"cuser\":").append(JSONObject.quote(cuser)).append(",");
		content_updatecid=content_updatecid.append("\"cpasswd\":").append(JSONObject.quote(cpasswd)).append("}");
		return doRequest(content_updatecid.toString(),"updatecid");
	}	
	
	public String delCid(String cid,String sessionid) throws Exception{
		StringBuilder content_delcid=new StringBuilder();
		content_delcid=content_delcid.append("{\"sessionid\":\"").append(sessionid).append("\",");
		content_delcid=content_delcid.append("\"cid\":\"").append(cid).append("\"}");
		
		return doRequest(content_delcid.toString(), "cid_del");
	}
	
	/**
	 * Sends only the session id to the "isprouser" endpoint.
	 */
	public String checkProVersion(String sessionid) throws Exception
	{
		StringBuilder content_checkPro=new StringBuilder();
		content_checkPro=content_checkPro.append("{\"sessionid\":\"").append(sessionid).append("\"}");
		return doRequest(content_checkPro.toString(), "isprouser");
	}
	
	public String send_testEmail(String receiver,String avscid){
		StringBuilder content_sendTestMail=new StringBuilder();
		content_sendTestMail=content_sendTestMail.append("{\"language\":\"").append(getLanguage()).append("\",");
		content_sendTestMail=content_sendTestMail.append("\"receiver\":\"").append(receiver).append("\"}");
		// Fills {0} with "encrypt" and {1} with avscid. doRequest2 then posts to this full URL,
		// bypassing user_url and isTimeOut, and returns null on any failure.
		String url=MessageFormat.format(test_email,"encrypt",avscid);
		return doRequest2(content_sendTestMail.toString(), url);
	}
	
	/**
	 * code is inserted unescaped as the licensecode string.
	 */
	public String getCidByCode(String code) throws Exception{
		StringBuilder content_getCID=new StringBuilder();
		content_getCID=content_getCID.append("{\"licensecode\":\"").append(code).append("\"}");
		return doRequest(content_getCID.toString(), "getcidbycode");
	}
	
	
	
	public String loginWithOther(String account,String token,String thirdSymbol,
			String userName,int sex,String cid,int service,String company_id, String appid) throws Exception{
		// JSONObject escapes every value, unlike the hand-built bodies. put with a null value
		// omits that key.
		JSONObject json = new JSONObject();
		json.put( "account", account);
		json.put( "token", token);
		json.put( "third_symbol", thirdSymbol);
		json.put( "nickname", userName);
		json.put( "sex", sex);
		json.put( "cid", cid);
		json.put( "service", service);
		json.put( "appid", appid);
		json.put("company_id", company_id);
		// The endpoint contains a slash, so the URL becomes ".../user/thirdparty/loginthird".
		return doRequest(json.toString(), "thirdparty/loginthird");
	}
	
	public String bindCid(String cid,String sessionid) throws Exception{
		StringBuilder content_bind=new StringBuilder();
		content_bind=content_bind.append("{\"sessionid\":\"").append(sessionid).append("\",");
		content_bind=content_bind.append("\"cid\":\"").append(cid).append("\"}");
		return doRequest(content_bind.toString(), "bindcid");
	}
	
	/**
	 * Adds an appid field but otherwise sends the same body to the same endpoint as the
	 * two-argument form.
	 */
	public String bindCid(String cid,String sessionid, String appid) throws Exception{
		StringBuilder content_bind=new StringBuilder();
		content_bind=content_bind.append("{\"sessionid\":\"").append(sessionid).append("\",");
		content_bind=content_bind.append("\"cid\":\"").append(cid).append("\",");
		content_bind=content_bind.append("\"appid\":\"").append(appid).append("\"}");
		return doRequest(content_bind.toString(), "bindcid");
	}
	
	public String forceBindCid(String cid,String sessionid) throws Exception{
		StringBuilder content_bind=new StringBuilder();
		content_bind=content_bind.append("{\"sessionid\":\"").append(sessionid).append("\",");
		content_bind=content_bind.append("\"cid\":\"").append(cid).append("\"}");
		return doRequest(content_bind.toString(), "forcebindcid");
	}
	
	/**
	 * Adds appid to the body of the two-argument forceBindCid.
	 */
	public String forceBindCid(String cid,String sessionid, String appid) throws Exception{
		StringBuilder content_bind=new StringBuilder();
		content_bind=content_bind.append("{\"sessionid\":\"").append(sessionid).append("\",");
		content_bind=content_bind.append("\"cid\":\"").append(cid).append("\",");
		content_bind=content_bind.append("\"appid\":\"").append(appid).append("\"}");
		return doRequest(content_bind.toString(), "forcebindcid");
	}
	
	public String liftCidBind(String cid,String sessionid) throws Exception{
		StringBuilder content_bind=new StringBuilder();
		content_bind=content_bind.append("{\"sessionid\":\"").append(sessionid).append("\",");
		content_bind=content_bind.append("\"cid\":\"").append(cid).append("\"}");
		return doRequest(content_bind.toString(), "liftcidbind");
	}
	
	/**
	 * Adds appid to the body of the two-argument liftCidBind.
	 */
	public String liftCidBind(String cid,String sessionid, String appid) throws Exception{
		StringBuilder content_bind=new StringBuilder();
		content_bind=content_bind.append("{\"sessionid\":\"").append(sessionid).append("\",");
		content_bind=content_bind.append("\"cid\":\"").append(cid).append("\",");
		content_bind=content_bind.append("\"appid\":\"").append(appid).append("\"}");
		return doRequest(content_bind.toString(), "liftcidbind");
	}
	
	/**
	 * Sends only the device id, with no session, to "cid_add_check".
	 */
	public String cidAddCheck(String cid) throws Exception{
		StringBuilder cid_add_check=new StringBuilder();
		cid_add_check=cid_add_check.append("{\"cid\":\"").append(cid).append("\"}");
		return doRequest(cid_add_check.toString(), "cid_add_check");
		
	}
	
	
	/**
	 * Returns a fixed code used as the language field by reg, retrieve and send_testEmail.
	 */
	private String getLanguage(){
			return "1";
	}
}
