package com.taltavik.athome.avs.otg.common;

/**
 * 客户端通信使用的协议配置文件
 * 客户端发送请求和展示使用的消息
 * 以及硬件共享数据
 */

public class CmdConstants {

	//硬件相应的功能值
	/** 设置焦距 **/
	public static final int SET_FOCUS_REQ = 1001;
	/** 获取电池电量 **/
	public static final int GET_BATTERYLEVEL_REQ = 1002;
	/**获取当前分辨率*/
	public static final int GET_CURRESOLUTION_REQ = 1003;
	/**设置当前分辨率*/
	public static final int SET_CURRESOLUTION_REQ = 1004;
	/**获取当前清晰度*/
	public static final int GET_VIDEOQUALITYLEVEL_REQ = 1005;
	/**设置当前清晰度*/
	public static final int SET_VIDEOQUALITYLEVEL_REQ = 1006;
	/**获取当前硬件夜视参数*/
	public static final int GET_NIGHTVISIONCONFIG_REQ = 1007;
	/**设置当前硬件夜视参数*/
	public static final int SET_NIGHTVISIONCONFIG_REQ = 1008;
	/**获取当前省电模式*/
	public static final int GET_POWERSAVEMODE_REQ = 1009;
	/**设置当前省电模式*/
	public static final int SET_POWERSAVEMODE_REQ = 1010;
	/**已经有客户端连接成功的响应*/
	public static final int GET_AVSCONNECTION_REQ = 1011;

}
