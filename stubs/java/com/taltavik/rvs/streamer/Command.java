// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer;

import com.taltavik.rvs.streamer.callback.CommandCallback;
import com.taltavik.rvs.streamer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.streamer.param.StreamProperty;

import java.util.concurrent.atomic.AtomicLong;

/** Command part of the SDK: the viewers' stream commands and custom data in both directions. */
public class Command {
    /** msgType of a set-stream-quality command. */
    static final int MSG_SET_STREAM_QUALITY = 2;

    public enum ResultCode {OK, ERROR}

    private CommandCallback callback;
    private CustomDataRecvCallback customDataRecvCallback;
    private final AtomicLong msgIds = new AtomicLong(1);

    Command() {
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }

    public void setCustomDataRecvCallback(CustomDataRecvCallback callback) {
        customDataRecvCallback = callback;
    }

    /** Sends data to the connected viewer {@code remoteCid}; false if it is not connected. */
    public boolean sendCustomData(long remoteCid, byte[] data) {
        Streamer.RemotePeer peer = Streamer.getStreamer().peers.get(remoteCid);
        if (peer == null) return false;
        peer.onCustomData(data.clone());
        return true;
    }

    /** The app's answer to a viewer's command, sent back to that viewer. */
    public void submitProcessResult(long remoteCid, long msgId, int msgType, ResultCode code) {
        Streamer.RemotePeer peer = Streamer.getStreamer().peers.get(remoteCid);
        if (peer != null) peer.onProcessResult(msgId, msgType, code);
    }

    // ---- Host hooks: what a connected viewer sends (the network side, used by stubs/host Viewer). ----

    public void remoteCustomData(long remoteCid, byte[] data) {
        Streamer.call(() -> {
            if (customDataRecvCallback != null) customDataRecvCallback.onReceiveCustomData(remoteCid, data);
            return null;
        });
    }

    public void remoteSetUserInfo(long remoteCid, String user, String pwd) {
        Streamer.call(() -> {
            if (callback != null) callback.onSetUserInfo(user, pwd);
            return null;
        });
    }

    /** Quality in percent (the app knows 25 and 50); frame rate, bitrate and key interval as now. Returns the msgId. */
    public long remoteSetStreamQuality(long remoteCid, int quality) {
        long msgId = msgIds.getAndIncrement();
        StreamProperty p = Streamer.getStreamer().getMedia().streamProperty();
        Streamer.call(() -> {
            if (callback != null) {
                callback.onSetStreamQuality(remoteCid, msgId, MSG_SET_STREAM_QUALITY, 0, 0,
                        p != null ? p.frameRate : 0, p != null ? p.bitrate : 0, quality, p != null ? p.iframeInterval : 0);
            }
            return null;
        });
        return msgId;
    }
}
