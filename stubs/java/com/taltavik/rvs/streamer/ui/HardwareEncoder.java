// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
// Like X264VideoCodec here, frames pass through unencoded (NV21) with a key-frame flag.
package com.taltavik.rvs.streamer.ui;

import com.taltavik.rvs.streamer.Media;

import java.util.Arrays;

public class HardwareEncoder {
    private Media media;
    private final long channel;
    private final int iframeInterval;
    private long frames;

    public HardwareEncoder(Media media, int width, int height, int frameRate, int bitrate, int iframeInterval) {
        this.media = media;
        this.channel = media.getVideoWriteChannel();
        this.iframeInterval = Math.max(1, iframeInterval);
    }

    /** 0 when the frame went out, -2 once released. No time watermark is drawn. */
    public synchronized int sendVideoData(byte[] yuv, int offset, boolean timeWatermark) {
        if (media == null) return -2;
        media.writeVideoFrame(channel, Arrays.copyOfRange(yuv, offset, yuv.length), frames++ % iframeInterval == 0);
        return 0;
    }

    public synchronized void release() {
        media = null;
    }
}
