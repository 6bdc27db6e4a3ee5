/*
 * Builds server URLs for cloud video queries and payment calls. getInstance reads UserHttpApi's
 * current user_url to choose the domestic or foreign host and rewrites every static root URL on
 * each call. The URL methods depend on those fields, so getInstance must run before them and again
 * after the region changes.
 */
package com.torralia.viewer.http;

import java.text.MessageFormat;

public final class HttpRequestAddress {		//申请各种请求地址
	public final static String AWS_VERSION = "2.1";
	static int user_url_type = 1;
	public  static String AWS_ROOT_URL;
	public  final static String domestic_url = "http://cn.vendor.example/";
	public  final static String foreign_url = "http://203.0.113.10/";
	public  static String CLOUD_INTRODUCE;
	public 	static String CLOUD_BUY_URL;
	private static HttpRequestAddress instance;
	
	private static String USERSYSTEM_ROOT_URL;
	
	public static HttpRequestAddress getInstance()
	{
		if (instance == null)
			instance = new HttpRequestAddress();
		
		// Called first so user_url is set before isUsedCnUrl compares it.
		UserHttpApi.getInstance();
		if (!UserHttpApi.isUsedCnUrl())
		{
			AWS_ROOT_URL = foreign_url + "vendormanager/aws";
			// These stay MessageFormat patterns, and callers fill sessionid, cid, lang and
			// version.
			CLOUD_BUY_URL = foreign_url + "wap/mobile/service/?sessionid={0}&cid={1}&device=5&lang={2}&version={3}";
			CLOUD_INTRODUCE = foreign_url + "wap/mobile/service/introduce.html?sessionid={0}&device=5&lang={1}";
			USERSYSTEM_ROOT_URL = foreign_url + "vendor_pay";
		}else {
			AWS_ROOT_URL = domestic_url + "vendormanager/aws";
			CLOUD_BUY_URL = domestic_url + "wap/mobile/service/?sessionid={0}&cid={1}&device=0&lang={2}&version={3}";
			CLOUD_INTRODUCE = domestic_url +  "wap/mobile/service/introduce.html?sessionid={0}&device=0&lang={1}";
			USERSYSTEM_ROOT_URL = domestic_url + "vendor_pay";
		}
		return instance;
	}
	
	/**
	 * 
	 * <h1>最近的云视频查询地址</h1>
	 */
	public String recentCloudVideoListQueryUrl(String cid)
	{
		// For example, cid "abc" gives AWS_ROOT_URL + "/query/2.1/abc/preview".
		return MessageFormat.format(AWS_ROOT_URL + "/query/" + AWS_VERSION + "/{0}/preview", cid);
	}
	
	/**
	 * 
	 * <h1>查询某个设备的云空间信息</h1>
	 */
	public String getCidUsedSpaceUrl(String cid, String hash)
	{
		return MessageFormat.format(AWS_ROOT_URL + "/query/" + AWS_VERSION + "/{0}/querySpace?hash={1}", cid, hash);
	}
	
	/**
	 * 
	 * <h1>查询用户某月是否存在云视频</h1>
	 * 
	 * @param hash 对应设备的云空间验证key
	 * @param month 需要查询 的月份
	 */
	public String queryMonthVideoStatisticUrl(String cid, String hash, String month)
	{
		return MessageFormat.format(AWS_ROOT_URL + "/query/" + AWS_VERSION + "/{0}/queryExists?hash={1}&month={2}", cid, hash, month);
	}
	
	/**
	 * 
	 * <h1>查询某天的云视频列表</h1>
	 */
	public String getOneDayVideoListUrl(String cid)
	{
		return MessageFormat.format(AWS_ROOT_URL + "/query/" + AWS_VERSION + "/{0}/queryList", cid);
	}
	
	/**
	 * 
	 * <h1>查询事件缩略图地址</h1>
	 */
	public String queryEventPicUrl(String cid, String hash,String eid)
	{
		return MessageFormat.format(AWS_ROOT_URL + "/query/" + AWS_VERSION +"/{0}/queryEventPic?hash={1}&eid={2}", cid, hash,eid);
	}
	

	
	//支付地址
	/**
	 * 
	 * <h1>创建订单的地址</h1>
	 */
	public String createSuborderUrl()
	{
		// USERSYSTEM_ROOT_URL is null until getInstance runs, and concatenation would then give
		// "null/suborder".
		return USERSYSTEM_ROOT_URL + "/suborder";
	}
	
	public String getPackageTypesUrl() {
		return USERSYSTEM_ROOT_URL + "/getproinfo";
	}
	
	public String getPackageInfoUrl() {
		return USERSYSTEM_ROOT_URL + "/getproobjs";
	}
	
	public String getVerifyPaymentUrl() {
		return USERSYSTEM_ROOT_URL + "/paidorder";
	}
	
	public String payforpointUrl() {
		return USERSYSTEM_ROOT_URL + "/payforpoint";
	}
	
	
	
	
	
}
