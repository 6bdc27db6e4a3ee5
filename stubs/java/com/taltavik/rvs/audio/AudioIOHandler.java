// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.audio;

import android.content.Context;

import com.taltavik.rvs.streamer.util.LogUtil;

import java.util.Arrays;

/**
 * The stand-in audio device (8 kHz mono, 16 bit). While recording is resumed, a thread takes PCM
 * from its microphone source (a 440 Hz tone unless the host sets samples) and hands it to
 * onPcmOutput at real-time pace; while play is resumed, another pulls onPcmInput and keeps what
 * it plays (the last 10 s) for the host to read.
 */
public class AudioIOHandler {
    private static final int RATE = 8000;
    private static AudioIOHandler instance;

    private AuidoCallback callback;
    private int inSize;
    private int outSize;
    private volatile boolean running;
    private volatile boolean recording;
    private volatile boolean playing;
    private volatile Thread recordThread;
    private volatile Thread playThread;
    private short[] micPcm;
    private int micPos;
    private long tonePos;
    private short[] played = new short[0];

    public interface AuidoCallback {
        int onPcmInput(short[] buffer, int size);

        void onPcmOutput(short[] buffer, int size);
    }

    private AudioIOHandler() {
    }

    public static synchronized AudioIOHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AudioIOHandler();
        }
        return instance;
    }

    public synchronized void setAuidoCallback(AuidoCallback callback, int inSize, int outSize) {
        this.callback = callback;
        this.inSize = inSize;
        this.outSize = outSize;
    }

    /** Opens the device paused in both directions (echo cancelling and speaker routing mean nothing here). */
    public synchronized void startAudio(boolean echoCancel, boolean speaker) {
        if (running) return;
        if (callback == null) throw new IllegalStateException("no audio callback");
        running = true;
        recordThread = new Thread(this::recordLoop, "rvs-audio-in");
        playThread = new Thread(this::playLoop, "rvs-audio-out");
        recordThread.setDaemon(true);
        playThread.setDaemon(true);
        recordThread.start();
        playThread.start();
        LogUtil.writeLog("audio started");
    }

    public synchronized void releaseAudio() {
        running = recording = playing = false;
        if (recordThread != null) recordThread.interrupt();
        if (playThread != null) playThread.interrupt();
        recordThread = playThread = null;
    }

    public void resumeAudioRecord() {
        recording = true;
    }

    public void pauseAudioRecord() {
        recording = false;
    }

    public void resumeAudioPlay() {
        playing = true;
    }

    public void pauseAudioPlay() {
        playing = false;
    }

    private void recordLoop() {
        short[] buf = new short[outSize];
        long next = System.nanoTime();
        while (running && Thread.currentThread() == recordThread) {
            if (!recording) {
                pause();
                next = System.nanoTime();
                continue;
            }
            synchronized (this) {
                for (int i = 0; i < buf.length; i++) {
                    if (micPcm != null && micPcm.length > 0) {
                        buf[i] = micPcm[micPos++ % micPcm.length];
                    } else {
                        buf[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * tonePos++ / RATE));
                    }
                }
            }
            callback.onPcmOutput(buf, buf.length);
            next += buf.length * 1000000000L / RATE;
            sleepUntil(next);
        }
    }

    private void playLoop() {
        short[] buf = new short[inSize];
        while (running && Thread.currentThread() == playThread) {
            if (!playing) {
                pause();
                continue;
            }
            int n = callback.onPcmInput(buf, buf.length);
            if (n <= 0) {
                pause();
                continue;
            }
            synchronized (this) {
                short[] all = Arrays.copyOf(played, played.length + n);
                System.arraycopy(buf, 0, all, played.length, n);
                played = all.length > RATE * 10 ? Arrays.copyOfRange(all, all.length - RATE * 10, all.length) : all;
            }
            sleepUntil(System.nanoTime() + n * 1000000000L / RATE);
        }
    }

    private void pause() {
        sleepUntil(System.nanoTime() + 20000000L);
    }

    private static void sleepUntil(long nanos) {
        long ms = (nanos - System.nanoTime()) / 1000000L;
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException ignored) {
            }
        }
    }

    // ---- Host hooks ----

    /** Host hook: the microphone's samples (looped); null for the default tone. */
    public synchronized void hostSetMicPcm(short[] pcm) {
        micPcm = pcm;
        micPos = 0;
    }

    /** Host hook: whether play is resumed. */
    public boolean hostPlaying() {
        return playing;
    }

    /** Host hook: the samples played since the last call. */
    public synchronized short[] hostTakePlayedPcm() {
        short[] r = played;
        played = new short[0];
        return r;
    }
}
