// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.param;

import com.taltavik.rvs.streamer.codec.VideoType;

public class StreamProperty {
    public final int width;
    public final int height;
    public final int streamIndex;
    public final int bitrate;
    public final int frameRate;
    public final int iframeInterval;
    public final VideoType type;

    public StreamProperty(int width, int height, int streamIndex, int bitrate, int frameRate, int iframeInterval,
                          VideoType type) {
        this.width = width;
        this.height = height;
        this.streamIndex = streamIndex;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.iframeInterval = iframeInterval;
        this.type = type;
    }
}
