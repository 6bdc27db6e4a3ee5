/*
 * Sends requests to the server and returns the response bodies as strings. Most calls
 * Blowfish-encrypt a JSON body, post it with httpPost and decrypt the reply. The doRequest methods
 * fill an endpoint into a URL pattern, and doHttpRequest deserializes the reply into a response
 * class. A socket timeout becomes the TIME_OUT sentinel and sets isTimeOut, which callers read
 * after the call. The static user_url must be assigned before doRequest runs, and UserHttpApi does
 * this.
 */
package com.torralia.viewer.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.taltavik.athome.avs.otg.http.HttpRequest;
import com.taltavik.athome.avs.otg.http.HttpResponse;

public class HttpApi {

	private static final String POST_METHOD = "POST";
	private static final String GET_METHOD = "GET";
	private static HttpApi instance;

	public static HttpApi getInstance()	{
		if (instance == null)
			instance = new HttpApi();
		return instance;
	}

	/**
	 * Holds true only when the latest doRequest or doRequestPostForURL call on this instance ended
	 * in a SocketTimeoutException.
	 */
	private boolean isTimeOut = false; 
	/**
	 * This is a pattern with a {0} slot for the endpoint name. It is shared by all instances and
	 * switched by UserHttpApi.
	 */
	public static String user_url;
	/**
	 * Returned instead of a body on timeout, so callers must compare against it before parsing.
	 */
	public static final String TIME_OUT = "time_out";
	
	
	/**
	 * Sends an unencrypted GET through the Apache client with 300000 ms (5 * 60 * 1000) connect
	 * and read timeouts. BasicResponseHandler throws for status 300 and above. The finally block
	 * shuts down the per-call client on both paths.
	 */
	public 	String sendHttpGet(String url) throws ClientProtocolException, IOException 
	{
		HttpGet get = new HttpGet(url);
		
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5 * 60 * 1000);
		
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			return client.execute(get, responseHandler);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Decrypts the fetched bytes length for length, so the reply must be a whole number of 8-byte
	 * Blowfish blocks.
	 */
	protected String sendHttpGetAndDecrypt(String strURL) throws Exception { 
		Blowfish bf = new Blowfish(); 
		bf.setKey("BLOWFISH_KEY_PLACEHOLDER"); 
		byte[] encrypted = httpGet(strURL); 
		byte[] decrypted = new byte[encrypted.length]; 
		bf.decrypt(encrypted, 0, decrypted, 0, encrypted.length); 
		return new String(decrypted, "utf-8"); 
	} 
	
	protected String sendhttpAndEncrypt(String content, String strURL) throws Exception { 
		
		Log.i("HttpApi", "request url :\n" + strURL);
		Log.i("HttpApi", "request json length : " + content.length());
		
		Log.i("DevSync","usersystemurl:"+strURL);
		Blowfish bf = new Blowfish(); 
		bf.setKey("BLOWFISH_KEY_PLACEHOLDER"); 
		// Rounds the UTF-8 length up to Blowfish's 8-byte block. For example, 13 bytes gives (13 +
		// 7) / 8 * 8 = 16, so three one-byte spaces are appended and the encoded length then
		// equals paddedLen.
		int len = content.getBytes("utf-8").length; 
		int paddedLen = len; 
		if ((len % 8) != 0) { 
			paddedLen = (len + 7) / 8 * 8; 
			for (int i = len; i < paddedLen; i++) { 
				content +=" "; // padd blank 
				} 
			} 
		byte[] plain = content.getBytes("utf-8"); 
		byte[] encryptedRequest = new byte[paddedLen]; 
		bf.encrypt(plain, 0, encryptedRequest, 0, paddedLen); 
		byte[] encryptedResponse = httpPost(strURL, encryptedRequest, paddedLen); 
		byte[] decryptedResponse = new byte[encryptedResponse.length]; 
		bf.decrypt(encryptedResponse, 0, decryptedResponse, 0, encryptedResponse.length); 
		return new String(decryptedResponse, "utf-8"); 
		
		
	}


	/**
	 * Uses 30-second timeouts. Fixed-length streaming requires exactly outData.length bytes to be
	 * written, which holds when outDataLen is the full array length. Any status but 200 yields
	 * null; otherwise the body is read in 4096-byte chunks until end of stream.
	 */
	protected byte[] httpPost(String targetURL, byte[] outData, int outDataLen )throws SocketTimeoutException, ConnectTimeoutException, MalformedURLException, IOException {
		URL url = new URL(targetURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setUseCaches(false);
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(30000);
      conn.setRequestProperty("User-Agent","AvsViewer/1.3.0 Android");
      conn.setFixedLengthStreamingMode(outData.length);
      conn.setRequestProperty("Content-Length", String.valueOf(outData.length));
     conn.setRequestProperty("Connection", "close");
	  DataOutputStream out = new DataOutputStream(conn.getOutputStream()); 
	  out.write(outData, 0, outDataLen); 
      out.flush(); 
      out.close();

      int status = conn.getResponseCode();

      Log.i("HttpApi", "status code : " + status);
      
	  if (status != 200) {
	    conn.disconnect();
	    return null; 
	  }
	  InputStream instream = conn.getInputStream();
	  ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	  byte[] buffer = new byte[4096];
	  int count = -1;
	  while ((count = instream.read(buffer)) != -1) {
	      outStream.write(buffer, 0, count);
	  }
	  buffer = outStream.toByteArray();
	  outStream.close();
	  instream.close();
	  return buffer;
	}
	
	/**
	 * Sends a bodyless GET with 20-second timeouts and reads a 200 body the same way as httpPost.
	 */
	protected byte[] httpGet(String targetURL) throws SocketTimeoutException, ConnectTimeoutException, MalformedURLException, IOException 
	{
		URL url = new URL(targetURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setUseCaches(false);
      conn.setConnectTimeout(20000);
      conn.setReadTimeout(20000);
      conn.setRequestProperty("User-Agent","AvsViewer/1.3.0 Android");
      int status = conn.getResponseCode();
      Log.i("HttpApi", "status code : " + status);

	  // getInputStream() throws for error responses before the status check below
	  new DataInputStream(conn.getInputStream());
	  if (status != 200)
	    return null;
	  InputStream instream = conn.getInputStream();
	  ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	  byte[] buffer = new byte[4096];
	  int count = -1;
	  while ((count = instream.read(buffer)) != -1) {
	      outStream.write(buffer, 0, count);
	  }
	  buffer = outStream.toByteArray();
	  outStream.close();
	  instream.close();
	  return buffer;
	}
	
	/**
	 * Copies count bytes from begin. For example, begin 2 and count 3 copies src[2] through
	 * src[4]. It throws if begin + count exceeds src.length.
	 */
	protected byte[] subBytes(byte[] src, int begin, int count) { 
			byte[] bs = new byte[count]; 
			for (int i = begin; i < begin + count; i++) 
				bs[i - begin] = src[i]; 
			return bs; 
	}
	
	/**
	 * 
	 * <h1>负责http的请求和响应解析</h1>
	 */
	public <T extends HttpResponse> T doHttpRequest(HttpRequest req, Class<T> responseClazz)
	{
		// Returns null for a null request, an unknown method, an empty POST reply or any
		// exception, and these cases look alike to the caller.
		if (req == null)
			return null;
		
		try {
			// The response class needs a no-argument constructor, since newInstance creates the
			// object whose deSerialize gives the result.
			if (GET_METHOD.equals(req.requestMethod()))
			{
				String response = sendHttpGetAndDecrypt(req.requestUrl());
				return responseClazz.newInstance().deSerialize(response, responseClazz);
			} else if (POST_METHOD.equals(req.requestMethod())) {
				String res = sendhttpAndEncrypt(req.requestBody(), req.requestUrl());
				if (!TextUtils.isEmpty(res)) {
					return responseClazz.newInstance().deSerialize(res, responseClazz);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * For example, pattern ".../user/{0}" with url "login" gives ".../user/login". Other errors
	 * return null and clear isTimeOut.
	 */
	protected String doRequest(String content, String url)
	{
		try {
			String usersystemurl = MessageFormat.format(user_url, url);
			String res = sendhttpAndEncrypt(content, usersystemurl);
			isTimeOut = false;
			return res;
		} catch (SocketTimeoutException e)
		{
			isTimeOut = true;
			return TIME_OUT;
		} catch (Exception e) {
			isTimeOut = false;
		}
		return null;
	}
	
	/**
	 * Posts to a complete URL and ignores user_url and isTimeOut. Every failure, timeouts
	 * included, returns null.
	 */
	protected String doRequest2(String content,String url){
		try {
			return sendhttpAndEncrypt(content, url);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Works like doRequest, but the caller supplies the pattern and key fills its {0}.
	 */
	public String doRequestPostForURL(String content, String urlPath,String key)
	{
		try {
			String usersystemurl = MessageFormat.format(urlPath, key);
			String res = sendhttpAndEncrypt(content, usersystemurl);
			isTimeOut = false;
			return res;
		} catch (SocketTimeoutException e) {
			isTimeOut = true;
			return TIME_OUT;
		} catch (Exception e) {
			isTimeOut = false;
		}
		return null;
	}
	
	public boolean isTimeOut() {
		return isTimeOut;
	}
	
	
	
}
