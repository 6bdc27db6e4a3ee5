/*
 * Bridges the streamer's custom-data channel and the app. Incoming JSON commands from a remote
 * client are parsed into CustomData, turned into Android Messages and posted to the Handler given
 * at creation; the app answers through the ...Rsp methods, each of which sends one hand-built JSON
 * reply. The single shared instance registers itself as the Command's CustomDataRecvCallback when
 * constructed, so getInstance must run before any command can be received. Each Message carries
 * remoteCID and requestid in its Bundle, so a reply method can be called with the same client and
 * id. Exceptions in parsing and sending are caught and printed rather than thrown to callers.
 */
package com.taltavik.athome.avs.otg.command;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltavik.athome.avs.otg.bean.cmdBean.CustomData;
import com.taltavik.athome.avs.otg.common.CmdConstants;
import com.taltavik.rvs.streamer.Command;
import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.rvs.streamer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.streamer.util.LogUtil;

/**
 * 处理 otg 自定义指令并发送回复
 */
public class AvsCommandHandler implements CustomDataRecvCallback {
    /**
     * Full class name, used as the log tag only when logging received data; the reply methods log
     * with an empty tag.
     */
    public static final String TAG = AvsCommandHandler.class.getName();
    /**
     * Created on the first getInstance call and then kept. Later calls return it unchanged,
     * whatever context and handler they pass.
     */
    private static AvsCommandHandler avsCommandHandler = null;

    private Context context;
    private Handler handler;
    /**
     * Field initializers run before the constructor body, so command is already fetched from the
     * Streamer when the constructor registers this callback on it.
     */
    private Command command = Streamer.getStreamer().getCommand();

    /**
     * 单例模式
     *
     * @param context 上下文
     * @param handler 消息接收
     */
    public static AvsCommandHandler getInstance(Context context, Handler handler) {
        if (avsCommandHandler == null) {
            avsCommandHandler = new AvsCommandHandler(context, handler);
        }
        return avsCommandHandler;
    }

    /**
     * 私有构造方法
     *
     * @param context 上下文
     * @param handler 消息接收
     */
    private AvsCommandHandler(Context context, Handler handler) {
        // From here on the streamer delivers received custom data to this instance's
        // onReceiveCustomData.
        command.setCustomDataRecvCallback(this);
        this.context = context;
        this.handler = handler;
    }

    /**
     * 发送电池信息
     *
     * @param remoteCID 远端的 cid
     * @param requestId 请求的id
     * @param battery   电池信息
     */
    public void getBatteryRsp(long remoteCID, long requestId, int battery) {
        try {
            // Built by concatenation with numbers left unquoted: requestId 7 and battery 85 give
            // {"msgname":"getBatteryLevelRsp","requestid":7,"param":{"status":0,"batterylevel":85}}.
            // status is always 0 here.
            String batterymessage = "{\"msgname\":\"getBatteryLevelRsp\",\"requestid\":" + requestId
                    + ",\"param\":{\"status\":0,\"batterylevel\":" + battery + "}}";
            // getBytes("utf-8") declares UnsupportedEncodingException; that and any failure in
            // sendCustomData are caught below and only printed, so the caller is not told a reply
            // was lost.
            command.sendCustomData(remoteCID, batterymessage.getBytes("utf-8"));
            // Logged at error level after sending, so a send that throws skips this line.
            Log.e("", "getBatteryRsp:" + batterymessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得当前分辨率
     *
     * @param remoteCID  远端的 cid
     * @param requestId  请求的id
     * @param resolution 当前分辨率
     */
    public void getCurResolutionRsp(long remoteCID, long requestId, int resolution) {
        try {
            // The reply always lists one entry for camera 0: resolution 2 gives
            // "curresolutionset":[{"cameraindex":0,"curresolution":2}].
            String resolutionmessage = "{\"msgname\":\"getCurResolutionRsp\",\"requestid\":"
                    + requestId
                    + ",\"param\":{\"status\":0,\"curresolutionset\":[{\"cameraindex\":0,\"curresolution\":"
                    + resolution + "}]}}";
            command.sendCustomData(remoteCID, resolutionmessage.getBytes("utf-8"));
            Log.e("", "getCurResolutionRsp:" + resolutionmessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置分辨率
     *
     * @param remoteCID 远端的 cid
     * @param requestId 请求的id
     * @param status    设置状态码
     */
    public void setCurResolutionRsp(long remoteCID, long requestId, int status) {
        try {
            // The only set reply whose status comes from the caller, so a failure code can be
            // reported; the other set replies always send status 0.
            String setresolutionmessage = "{\"msgname\":\"setCurResolutionRsp\",\"requestid\":"
                    + requestId + ",\"param\":{\"status\":" + status + "}}";
            command.sendCustomData(remoteCID, setresolutionmessage.getBytes("utf-8"));
            Log.e("", "setCurResolutionRsp:" + setresolutionmessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送当前清晰度
     *
     * @param remoteCID    远端的 cid
     * @param requestId    请求的id
     * @param videoquality 视频质量
     */
    public void getVideoQualityRsp(long remoteCID, long requestId, int videoquality) {
        try {
            // msgname getVideoQualityLevelRsp pairs with the getVideoQualityLevelReq name the
            // receiver dispatches on; quality 3 becomes [{"cameraindex":0,"videoqualitylevel":3}].
            String getqualitymessage = "{\"msgname\":\"getVideoQualityLevelRsp\",\"requestid\":"
                    + requestId + ",\"param\":{\"status\":0,\"videoqualitylevelset\":"
                    + "[{\"cameraindex\":0,\"videoqualitylevel\":" + videoquality + "}]}}";
            command.sendCustomData(remoteCID, getqualitymessage.getBytes("utf-8"));
            Log.e("", "getVideoQualityReq:" + getqualitymessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置视频质量
     *
     * @param remoteCID 远端的 cid
     * @param requestId 请求的id
     */
    public void setVideoQualityRsp(long remoteCID, long requestId) {
        try {
            // Carries a fixed status 0 and no level; only requestId varies between calls.
            String setqualitymessage = "{\"msgname\":\"setVideoQualityLevelRsp\",\"requestid\":"
                    + requestId + ",\"param\":{\"status\":0}}";
            command.sendCustomData(remoteCID, setqualitymessage.getBytes("utf-8"));
            Log.e("", "setVideoQualityReq:" + setqualitymessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送夜视配置
     *
     * @param remoteCID        远端的 cid
     * @param requestId        请求的id
     * @param nightvisionconfig 夜视配置
     */
    public void getNightVisionRsp(long remoteCID, long requestId, int nightvisionconfig) {
        try {
            // Same shape as the resolution and quality replies, one entry for camera 0: config 1
            // gives [{"cameraindex":0,"nightvisionconfig":1}].
            String nightvisionmessage = "{\"msgname\":\"getNightVisionConfigRsp\",\"requestid\":"
                    + requestId + ",\"param\":{\"status\":0,\"nightvisionconfigset\":"
                    + "[{\"cameraindex\":0,\"nightvisionconfig\":" + nightvisionconfig + "}]}}";
            command.sendCustomData(remoteCID, nightvisionmessage.getBytes("utf-8"));
            Log.e("", "getNightVisionRsp:" + nightvisionmessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置夜视配置
     *
     * @param remoteCID 远端的 cid
     * @param requestId 请求的id
     */
    public void setNightVisionConfigRsp(long remoteCID, long requestId) {
        try {
            String setnightvisionmessage = "{\"msgname\":\"setNightVisionConfigRsp\",\"requestid\":"
                    + requestId + ",\"param\":{\"status\":0}}";
            command.sendCustomData(remoteCID, setnightvisionmessage.getBytes("utf-8"));
            Log.e("", "setNightVisionConfigRsp:" + setnightvisionmessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得省电模式
     *
     * @param remoteCID    远端的 cid
     * @param requestId    请求的id
     * @param powersavemode 省电模式配置
     */
    public void getPowerSaveModeRsp(long remoteCID, long requestId, int powersavemode) {
        try {
            // Unlike the per-camera replies, powersavemode is one top-level field of param, as
            // CustomData.Param holds it as one int.
            String powersavemodemessage = "{\"msgname\":\"getPowerSaveModeRsp\",\"requestid\":"
                    + requestId + ",\"param\":{\"status\":0,\"powersavemode\":" + powersavemode
                    + "}}";
            command.sendCustomData(remoteCID, powersavemodemessage.getBytes("utf-8"));
            Log.e("", "getPowerSaveModeRsp:" + powersavemodemessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置省电模式
     *
     * @param remoteCID 远端的 cid
     * @param requestId 请求的id
     */
    public void setPowerSaveModeRsp(long remoteCID, long requestId) {
        try {
            String setpowersavemodemessage = "{\"msgname\":\"setPowerSaveModeRsp\",\"requestid\":"
                    + requestId + ",\"param\":{\"status\":0}}";
            command.sendCustomData(remoteCID, setpowersavemodemessage.getBytes("utf-8"));
            Log.e("", "setPowerSaveModeRsp:" + setpowersavemodemessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送连接信息
     *
     * @param remoteCID    远端的 cid
     * @param requestId    请求的id
     * @param nettype      网络类型
     * @param connection   连接方式
     */
    public void getAvsConnectionRsp(long remoteCID, long requestId, long tx, long rx, int nettype,
                                    int connection) {
        try {
            // tx and rx are longs written as plain JSON numbers: tx 1024, rx 2048, nettype 1,
            // connection 2 give
            // "param":{"status":0,"tx":1024,"rx":2048,"nettype":1,"connection":2}.
            String connectionmessage = "{\"msgname\":\"getAvsConnectionRsp\",\"requestid\":"
                    + requestId + ",\"param\":{\"status\":0," + "\"tx\":" + tx + ","
                    + "\"rx\":" + rx + "," + "\"nettype\":" + nettype + ","
                    + "\"connection\":" + connection + "}}";
            command.sendCustomData(remoteCID, connectionmessage.getBytes("utf-8"));
            Log.e("", "getAvsConnectionRsp:" + connectionmessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCustomCommandListener(long remoteCID, int event, String translateCid) {

    }

    @Override
    public void onReceiveCustomData(long remoteCID, byte[] data) {

        try {
            // Decodes with the platform default charset, while replies are encoded as UTF-8;
            // Android's default charset is UTF-8, so the two match there.
            String res = new String(data);
            Log.d(TAG, "from client :" + remoteCID + " ,recv data: " + res);
            LogUtil.writeLog("from client :" + remoteCID + " ,recv data: " + res);

            // Any exception from parsing goes to the catch below; if msgname is absent, method is
            // null and method.equals throws, which is also caught, so nothing is posted.
            CustomData customData = JsonSerializer.deSerialize(res, CustomData.class);
            String method = customData.getMsgname();
            // Shared by every branch except getAvsConnectionReq; its remoteCID and requestid keys
            // let whoever handles the Message call the matching ...Rsp method with the same client
            // and id.
            Bundle bundle = new Bundle();
            bundle.putLong("remoteCID", remoteCID);
            bundle.putLong("requestid", customData.getRequestid());

            // 设置焦点
            if (method.equals("setFocusReq")) {
                Message msg = Message.obtain();
                // Focus coordinates are ints but stored with putDouble, so the receiver must read
                // them with getDouble; a focusPointX of 120 arrives as 120.0.
                bundle.putDouble("pointX", customData.getParam().getFocusPointX());
                bundle.putDouble("pointY", customData.getParam().getFocusPointY());
                msg.setData(bundle);
                msg.what = CmdConstants.SET_FOCUS_REQ;
                // sendMessage queues the Message and returns at once, so the request is handled
                // later on the Handler's thread, not inside this callback.
                handler.sendMessage(msg);
            } else if (method.equals("getBatteryLevelReq")) {

                // 电池
                Message msg = Message.obtain();
                msg.setData(bundle);
                // Get requests set no arg1; everything their reply needs is in the Bundle.
                msg.what = CmdConstants.GET_BATTERYLEVEL_REQ;
                handler.sendMessage(msg);
            } else if (method.equals("getCurResolutionReq")) {

                // 获得分辨率
                Message msg = Message.obtain();
                msg.what = CmdConstants.GET_CURRESOLUTION_REQ;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (method.equals("setCurResolutionReq")) {

                // 设置分辨率
                Message msg = Message.obtain();
                msg.what = CmdConstants.SET_CURRESOLUTION_REQ;
                // Takes only the first entry's curresolution; a missing param or list, or an empty
                // list, throws and is caught below, so no Message is posted. For example
                // [{"cameraindex":0,"curresolution":2}] gives arg1 = 2.
                msg.arg1 = customData.getParam().getCurresolutionset().get(0).getCurresolution();
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (method.equals("getVideoQualityLevelReq")) {

                // 获得视频质量
                Message msg = Message.obtain();
                msg.what = CmdConstants.GET_VIDEOQUALITYLEVEL_REQ;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (method.equals("setVideoQualityLevelReq")) {

                // 设置质量
                Message msg = Message.obtain();
                msg.what = CmdConstants.SET_VIDEOQUALITYLEVEL_REQ;
                // Same first-entry rule as the resolution branch: a level of 3 in element 0
                // becomes arg1 = 3, and other entries are ignored.
                msg.arg1 = customData.getParam().getVideoqualitylevelset().get(0).getVideoqualitylevel();
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (method.equals("getNightVisionConfigReq")) {

                // 获取夜视模式
                Message msg = Message.obtain();
                msg.what = CmdConstants.GET_NIGHTVISIONCONFIG_REQ;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (method.equals("setNightVisionConfigReq")) {

                // 设置夜视模式
                Message msg = Message.obtain();
                msg.what = CmdConstants.SET_NIGHTVISIONCONFIG_REQ;
                // Same first-entry rule; the entry's cameraindex is not forwarded.
                msg.arg1 = customData.getParam().getNightvisionconfigset().get(0).getNightvisionconfig();
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (method.equals("getPowerSaveModeReq")) {

                // 获得省电模式
                Message msg = Message.obtain();
                msg.what = CmdConstants.GET_POWERSAVEMODE_REQ;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (method.equals("setPowerSaveModeReq")) {

                // 设置省电模式
                Message msg = Message.obtain();
                msg.what = CmdConstants.SET_POWERSAVEMODE_REQ;
                // Read straight from param with no list lookup; a request without a param object
                // throws and is caught below.
                msg.arg1 = customData.getParam().getPowersavemode();
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (method.equals("getAvsConnectionReq")) {

                // 获取连接信息
                Message msg = Message.obtain();
                // A fresh Bundle with the same two keys as bundle above, so this Message carries
                // what the other get requests carry.
                Bundle ab = new Bundle();
                ab.putLong("remoteCID", remoteCID);
                ab.putLong("requestid", customData.getRequestid());
                msg.what = CmdConstants.GET_AVSCONNECTION_REQ;
                msg.setData(ab);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Every failure in this method, from parsing to a missing param, ends here: the stack
            // trace is printed and no Message is posted for that request.
            e.printStackTrace();
        }

    }

}
