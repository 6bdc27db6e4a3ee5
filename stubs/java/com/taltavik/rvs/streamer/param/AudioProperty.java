// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.param;

import com.taltavik.rvs.streamer.codec.AudioType;

public class AudioProperty {
    public final int sampleRate;
    public final int channels;
    public final int bitsPerSample;
    public final AudioType type;

    public AudioProperty(int sampleRate, int channels, int bitsPerSample, AudioType type) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.type = type;
    }
}
