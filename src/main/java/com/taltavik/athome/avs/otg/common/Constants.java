/*
 * Holds the app's shared constants: broadcast action strings, preference keys, message and state
 * codes passed between components, video bitrate and resolution levels, and version-upgrade codes.
 * Nearly all are compile-time constants, so their values are copied into each class that reads
 * them. The exceptions are likeCounts, width and height, which are mutable statics shared across
 * the process.
 */
package com.taltavik.athome.avs.otg.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置文件管理类
 *
 */
public class Constants {

    /**
     * 软件产品号
     */
    public static final int ANDROID_AVS_PHONE_SOFTWARE_NUMBER = 21;

    /**
     * 版本升级检测对应cid的各个key值
     */
    public static final String VERSION_UPGRADE_UPDATEMSG = "updatemsg";
    public static final String VERSION_UPGRADE_ISFORCEUPDATE = "isForceUpgrade";
    public static final String VERSION_UPGRADE_CHECK = "ckversion";
    /**
     * Custom broadcast action names; a sender and its receiver match only if both use the
     * identical string.
     */
    public static final String APP_HEARTBEAT_ACTION = "com.taltavik.android.intent.app_heartbeat";
    public static final String DAEMON_HEARTBEAT_ACTION = "com.taltavik.android.intent.daemon_heartbeat";
    public static final String EXIT_AVS_ACTION = "com.taltavik.android.intent.exit";
    public static final String CHANGE_USERINFO_ACTION = "com.taltavik.android.intent.change_userinfo";
    public static final String APPID_CN = "YOUR_APP_ID_CN";
    public static final String APPID_EN = "YOUR_APP_ID_EN";
    /**
     * appid
     */
    public static final String APPID = APPID_EN;
    public static final String COMPANYID = "YOUR_COMPANY_ID";
    /**公司密钥*/
    public static final String COMPANYKEY = "YOUR_COMPANY_KEY";
    /**
     * 隐藏二维码
     **/
    public static final int HIDE_QR_CODE = 1001;
    // 显示二维码
    public static final int SHOW_QR_CODE = 1000;
    // 步进帧率
    public static final String SHOW_FRAMERATE = "com.wzdz.showframerate";
    /**
     * Evaluates to 384000; the middle level is 768000 and the high level 1280000, so each 720p
     * step sits above its 480p counterpart (128000, 512000, 1024000).
     */
    public final static int VIDEO_QUALITY_LEVEL_720p_LOW = 320 * 1200;
    public final static int VIDEO_QUALITY_LEVEL_720p_MIDDLE = 640 * 1200;
    public final static int VIDEO_QUALITY_LEVEL_720p_HIGH = 1280000;
    public final static int VIDEO_QUALITY_LEVEL_480p_LOW = 128000;
    public final static int VIDEO_QUALITY_LEVEL_480p_MIDDLE = 512000;
    public final static int VIDEO_QUALITY_LEVEL_480p_HIGH = 1024000;
    /**
     * Resolution codes run 1 to 4 in increasing size.
     */
    public final static int VIDEO_320P = 1;
    public final static int VIDEO_480P = 2;
    public final static int VIDEO_720P = 3;
    public final static int VIDEO_1080P = 4;
    public final static String BACK_CAMERA_SUPPORT_HD = "back_support_hd";
    public static final String CHANGE_RESOLUTION = "com.wzdz.usb.camera.resolution";
    public static final String STREAMERINFO_UPDATE = "com.wzdz.streamerinfo.update";
    public static final String RECORD_COMPLETED = "com.wzdz.media.record_completed";
    public static final String BLUETOOTH_TYPE = "bluetooth_type";
    public static final String FRONT_CAMERA_SUPPORT_HD = "front_support_hd";
    public static final String SERVER_CID = "avs_server_cid";
    public static final String SERVER_PASSWORD = "avs_server_password";
    public static final String SERVER_MSGCONNECT = "avs_msg_connect";
    public static final String EXIT = "com.wzdz.exit";
    public static final String ATHOME_SDK_CONFIG_FILE_NAME = "ichanostreamer.db";
    public static final String BLUETOOTH_TYPE_SCHEN = "schen";
    /**
     * Shares the prefix of DIRNAME but is written out in full, so changing DIRNAME does not move
     * this path.
     */
    public static final String RECORD_VIDEO_PATH = "AVS_com.taltavik.athome.avs.otg/timing";
    public static final String BLUETOOTH_TYPE_BAOLI = "baoli";
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, which is four hours and well inside int range.
     */
    public static final int VERSION_CHECK_UPGRADE_LATER = 4 * 60 * 60 * 1000;// 延期提醒
    public static final String VERSION_UPGRADE_BROADCASTRECEIVER_ACTION = "com.taltavik.athome.avs.intent.action.VERSION_UPGRADE";
    /**
     * 无需提示
     */
    public static final String VERSION_CHECK_UPGRADE_NO = "1000";
    // 升级通知
    public static final String VERSION_CHECK_UPGRADE_YES = "1001";
    /**
     * The three upgrade-check results (1000, 1001, 1010) are Strings, so they are matched by text,
     * not as numbers.
     */
    public static final String VERSION_CHECK_UPGRADE_MUST = "1010";
    public static final String VERSION_NAME_SEPARATOR = ".";
    /**
     * Connection states form the sequence CONNECTING 6000, CONNECTED 6001, DISCONNECT 6002.
     */
    public static final int CONNECTED = 6001;
    public static final String VERSION_UPGRADE_AGAIN_OPERATION_CODE = "VERSION_UPGRADE_AGAIN_OPERATION_CODE";
    // 再次检测软件更新
    public static final int VERSION_UPGRADE_CHECK_AGAIN = 1;
    // 再次获取版本详细信息
    public static final int VERSION_UPGRADE_INFO_AGAIN = 2;
    // 提示再次更新
    public static final int VERSION_UPGRADE_REMIND_AGAIN = 3;
    /**
     * Mutable process-wide state: the list and the two dimensions, which start at 0, are shared by
     * every caller, and ArrayList does no locking of its own.
     */
    public static List<String> likeCounts = new ArrayList<String>();
    public static int width = 0;
    public static int height = 0;
    /**
     * 1080p检测手动添加机型
     */
    public static final String DEFAULT_WH = "default_wh";
    /**
     * 重启APP
     */
    public static final String RESTART_APP = "com.taltavik.athome.avs.otg.restart";
    public static final String DIRNAME = "AVS_com.taltavik.athome.avs.otg/";

    public static final String LICENSE = "";// 定制app授权信息
    public static final String USER_NAME = "user_name";
    public static final String USER_PASS = "user_pass";
    public static final String USER_PASS_OLD = "user_pass2";// 密码还原
    public static final String USER_DEVNAME = "user_devname";
    /**
     * Two distinct preference file names; data written under one is not visible under the other.
     */
    public static final String SHARED_PREFERENCES_NAME = "avs_prefs";// AVS
    public static final String SharedPreferences = "athome_avs";
    public static final String LOGIN_WITH_LICENSE_SUCCESS = "com.wzdz.login.license_success";
    public static final String LOGIN_WITH_LICENSE_FAILED = "com.wzdz.login.license_failed";
    /**
     * Text scale factors: 0.95 for English, 1.0 for Chinese.
     */
    public static final float TEXT_SIZE_EN = 0.95f;
    public static final float TEXT_SIZE_CN = 1.0f;
    // bitrate
    public static final int SWITCH_HARDCODEC = 8002;
    public static final int SWITCH_SOFTCODEC = 8001;
    public static final int SWITCH_BITRATE = 8003;
    public static final int NOT_SUPPORT_HARDCODEC = 8004;
    public static final int INIT_AUDIOPLAY_FAIL = 7009; //播放初始化失败
    public static final int INIT_AUDIORECORD_FAIL = 7008;//录音初始化失败
    public static final int START_PREVIEW = 7011;
    /**
     * 蓝牙连接
     */
    public static final int BLUETOOTH_CONNECTED = 1000;
    public static final int BLUETOOTH_DISCONNECTED = 1001;
    /**
     * USB摄像头
     */
    public static final int USB_CAMERA_SWITCH_RESOLUTION = 1998;
    public static final int USB_CAMERA_OPEN = 1999;


    public static final int USB_CAMERA_ATTACH = 2000;
    public static final int NO_DEVICE = 2001;
    public static final int STOP_RECORD = 2002;
    /**
     * These flags are single distinct bits (1, 4, 8), so OR-ing them gives a unique value for each
     * combination. SUPPORT_SD and SUPPORT_HD use a separate 1 and 2 scale.
     */
    public static final int RESOLUTION_SD = 1;
    public static final int RESOLUTION_HD = 4;
    public static final int RESOLUTION_FHD = 8;
    public static final int SUPPORT_SD = 1;
    public static final int SUPPORT_HD = 2;
    /**
     * 连接状态，连接中状态
     */
    public static final int CONNECTING = 6000;

    /**
     * 连接状态，断开连接状态
     */
    public static final int DISCONNECT = 6002;

    /**
     * 连接状态，标记检测到的摄像机有无cid
     */
    public static final int CID_IS_NULL = 1002;

}
