// Stand-in for the vendor's streaming SDK's x264 encoder (not served); written from the app's calls only.
// No H.264 here: each frame passes through as the YUV it is, with a key-frame flag (every
// key interval, or after reqIframe).
package com.taltavik.athome.avs.libavs;

import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.rvs.streamer.util.LogUtil;

public class X264VideoCodec {
    private static final int LOG_EVERY = 300;
    private static boolean ready;
    private static int width, height, frameRate, bitrate, keyInterval;
    private static long frames;
    private static boolean keyRequested;
    private static int loopFrames, loopKeys;

    public static synchronized void init(int width, int height, int colorSpace, int bitrate, int frameRate, int keyInterval) {
        X264VideoCodec.width = width;
        X264VideoCodec.height = height;
        X264VideoCodec.bitrate = bitrate;
        X264VideoCodec.frameRate = frameRate;
        X264VideoCodec.keyInterval = Math.max(1, keyInterval);
        frames = 0;
        keyRequested = false;
        ready = true;
    }

    /** "Encodes" one frame to the SDK's video channel (viewers that watch, an open recording). */
    public static void sendVideoData(long channel, byte[] yuv, boolean timeWatermark) {
        byte[] frame;
        boolean key;
        synchronized (X264VideoCodec.class) {
            if (!ready) return;
            key = keyRequested || frames % keyInterval == 0;
            keyRequested = false;
            frames++;
            frame = yuv.clone();
            loopFrames++;
            if (key) loopKeys++;
            if (loopFrames == LOG_EVERY) {
                LogUtil.writeLog("x264 " + width + "x" + height + " " + loopFrames + " frames, " + loopKeys + " key");
                loopFrames = loopKeys = 0;
            }
        }
        Streamer.getStreamer().getMedia().writeVideoFrame(channel, frame, key);
    }

    public static synchronized void reqIframe() {
        keyRequested = true;
    }

    /** Restarts the encoder's periodic statistics line. */
    public static synchronized void resetLogloop() {
        loopFrames = loopKeys = 0;
    }

    public static synchronized void adjustStreamQuality(int frameRate, int bitrate, int keyInterval) {
        X264VideoCodec.frameRate = frameRate;
        X264VideoCodec.bitrate = bitrate;
        X264VideoCodec.keyInterval = Math.max(1, keyInterval);
    }

    public static synchronized void destroy() {
        ready = false;
    }

    /** Host hook: frames encoded since init. */
    public static synchronized long hostFramesEncoded() {
        return frames;
    }

    /** Host hook: {frame rate, bitrate, key interval} the encoder uses now. */
    public static synchronized int[] hostStreamQuality() {
        return new int[]{frameRate, bitrate, keyInterval};
    }
}
