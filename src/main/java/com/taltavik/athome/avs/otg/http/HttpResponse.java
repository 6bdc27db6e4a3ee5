package com.taltavik.athome.avs.otg.http;

/**
 * Http响应接口.
 */
public interface HttpResponse {

	/**
	 * 反序列化响应.
	 * 
	 * @param source 源数据
	 * @param clazz 类类型
	 * @return 响应对象
	 */
	public <T extends HttpResponse> T deSerialize(String source, Class<T> clazz);
	
}
