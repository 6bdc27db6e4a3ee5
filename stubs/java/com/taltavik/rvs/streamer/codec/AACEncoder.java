// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
// No real AAC encoder: the PCM goes to the audio channel as it is.
package com.taltavik.rvs.streamer.codec;

import com.taltavik.rvs.streamer.Streamer;

public class AACEncoder {
    private static boolean ready;
    private static int bitRate, channels, sampleRate, bitsPerSample;

    public static synchronized void init(int bitRate, int channels, int sampleRate, int bitsPerSample) {
        AACEncoder.bitRate = bitRate;
        AACEncoder.channels = channels;
        AACEncoder.sampleRate = sampleRate;
        AACEncoder.bitsPerSample = bitsPerSample;
        ready = true;
    }

    /** Hands {@code size} PCM samples to the SDK's audio channel (the listening viewers). */
    public static void writeAudioData(long channel, short[] pcm, int size) {
        synchronized (AACEncoder.class) {
            if (!ready) return;
        }
        Streamer.getStreamer().getMedia().writeAudioFrame(channel, pcm, size);
    }

    public static synchronized void destroy() {
        ready = false;
    }
}
