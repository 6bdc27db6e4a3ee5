// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer;

import com.taltavik.rvs.streamer.callback.AudioCallback;
import com.taltavik.rvs.streamer.callback.MediaChannelListener;
import com.taltavik.rvs.streamer.callback.MotionDetectCallback;
import com.taltavik.rvs.streamer.callback.MotionDetectSettingsCallback;
import com.taltavik.rvs.streamer.callback.RecordCallback;
import com.taltavik.rvs.streamer.callback.RevAudioCallback;
import com.taltavik.rvs.streamer.callback.TimeRecordSettingsCallback;
import com.taltavik.rvs.streamer.callback.VideoCallback;
import com.taltavik.rvs.streamer.constant.MotionDetectState;
import com.taltavik.rvs.streamer.param.AudioProperty;
import com.taltavik.rvs.streamer.param.CameraCapacity;
import com.taltavik.rvs.streamer.param.StreamProperty;
import com.taltavik.rvs.streamer.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Media part of the SDK: video and audio channels to the viewers, the MP4 recorder, motion
 * detection on the YUV frames, and the viewers' talk-back audio.
 * A "recording" is a plain container, not MP4: "RVSF", int width, height, fps, then per frame
 * int length, byte key flag, long milliseconds, the frame bytes.
 */
public class Media {
    /** Mean absolute luma difference (0..255) above which a frame counts as moving. */
    static final int MOTION_THRESHOLD = 8;
    /** Quiet frames in a row after which motion is over. */
    static final int MOTION_QUIET_FRAMES = 10;
    private static final int SAMPLE_STEP = 8;

    private VideoCallback videoCallback;
    private AudioCallback audioCallback;
    private MediaChannelListener channelListener;
    private RecordCallback recordCallback;
    private RevAudioCallback revAudioCallback;
    private MotionDetectCallback motionDetectCallback;
    private TimeRecordSettingsCallback recordSettingsCallback;
    private MotionDetectSettingsCallback motionDetectSettingsCallback;
    private CameraCapacity cameraCapacity;
    private volatile StreamProperty streamProperty;
    private AudioProperty micProperty;
    private long videoChannel;
    private long audioChannel;
    private long nextId = 1;

    private final Set<Long> wantVideo = ConcurrentHashMap.newKeySet();
    private final Set<Long> wantAudio = ConcurrentHashMap.newKeySet();
    private final Set<Long> wantYuv = ConcurrentHashMap.newKeySet();
    private boolean videoNotified;
    private boolean audioNotified;
    private boolean yuvNotified;

    private final Object recordLock = new Object();
    private volatile DataOutputStream record;
    private boolean recordHasKey;
    private long recordStart;

    private byte[] lastLuma;
    private boolean motion;
    private int quietFrames;

    /** Talk-back streams: id to the viewer's cid, and the u-law bytes not yet read. */
    private final Map<Long, Long> revStreamCid = new ConcurrentHashMap<>();
    private final Map<Long, ByteArrayOutputStream> revData = new ConcurrentHashMap<>();

    Media() {
    }

    public void setVideoCallback(VideoCallback cb) {
        videoCallback = cb;
        videoNotified = yuvNotified = false; // a new receiver learns the current demand
        updateDemand();
    }

    public void setAudioCallback(AudioCallback cb) {
        audioCallback = cb;
        audioNotified = false;
        updateDemand();
    }

    public void setChannelLister(MediaChannelListener l) {
        channelListener = l;
    }

    public void setRecordCallback(RecordCallback cb) {
        recordCallback = cb;
    }

    public void setRevAudioCallback(RevAudioCallback cb) {
        revAudioCallback = cb;
    }

    public void setMotionDetectCallback(MotionDetectCallback cb) {
        motionDetectCallback = cb;
    }

    public void setRecordSettingsCallback(TimeRecordSettingsCallback cb) {
        recordSettingsCallback = cb;
    }

    public void setMotionDetectSettingsCallback(MotionDetectSettingsCallback cb) {
        motionDetectSettingsCallback = cb;
    }

    public void setCameraCapacity(CameraCapacity capacity) {
        cameraCapacity = capacity;
    }

    public synchronized void setCameraStreamProperty(StreamProperty property) {
        streamProperty = property;
        lastLuma = null;
    }

    StreamProperty streamProperty() {
        return streamProperty;
    }

    public void setMicProperty(AudioProperty property) {
        micProperty = property;
    }

    public synchronized long getAudioWriteChannel() {
        if (audioChannel == 0) audioChannel = nextId++;
        return audioChannel;
    }

    public synchronized long getVideoWriteChannel() {
        if (videoChannel == 0) videoChannel = nextId++;
        return videoChannel;
    }

    /** Motion detection: mean absolute difference of consecutive frames' luma, subsampled. */
    public void writeYUVData(byte[] yuv, int offset, int length) {
        StreamProperty p = streamProperty;
        int luma = p != null ? Math.min(p.width * p.height, length) : length * 2 / 3;
        byte[] cur = new byte[luma / SAMPLE_STEP];
        for (int i = 0; i < cur.length; i++) {
            cur[i] = yuv[offset + i * SAMPLE_STEP];
        }
        MotionDetectState change = null;
        synchronized (this) {
            if (lastLuma != null && lastLuma.length == cur.length && cur.length > 0) {
                long sum = 0;
                for (int i = 0; i < cur.length; i++) {
                    sum += Math.abs((cur[i] & 0xff) - (lastLuma[i] & 0xff));
                }
                if (sum / cur.length > MOTION_THRESHOLD) {
                    quietFrames = 0;
                    if (!motion) change = MotionDetectState.START;
                    motion = true;
                } else if (motion && ++quietFrames >= MOTION_QUIET_FRAMES) {
                    motion = false;
                    change = MotionDetectState.STOP;
                }
            }
            lastLuma = cur;
        }
        if (change != null) {
            final MotionDetectState state = change;
            LogUtil.writeLog("motion " + state);
            Streamer.post(() -> {
                if (motionDetectCallback != null) motionDetectCallback.onMotionDetectState(state);
            });
        }
    }

    /** Opens {@code path}.mp4 and records the video channel into it until stopMP4Record. */
    public boolean startMP4Record(int camIndex, int streamIndex, String path) {
        synchronized (recordLock) {
            if (record != null) return false;
            StreamProperty p = streamProperty;
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path + ".mp4")));
                out.writeBytes("RVSF");
                out.writeInt(p != null ? p.width : 0);
                out.writeInt(p != null ? p.height : 0);
                out.writeInt(p != null ? p.frameRate : 0);
                record = out;
            } catch (IOException e) {
                LogUtil.writeLog("startMP4Record failed: " + e);
                return false;
            }
            recordHasKey = false;
            recordStart = System.currentTimeMillis();
        }
        LogUtil.writeLog("startMP4Record " + path);
        updateDemand();
        return true;
    }

    /** Closes the recording; true if one was running. */
    public boolean stopMP4Record(int camIndex, int streamIndex) {
        synchronized (recordLock) {
            if (record == null) return false;
            try {
                record.close();
            } catch (IOException e) {
                LogUtil.writeLog("stopMP4Record: " + e);
            }
            record = null;
        }
        LogUtil.writeLog("stopMP4Record");
        updateDemand();
        return true;
    }

    public void closeRevAudioStream(long stream) {
        revStreamCid.remove(stream);
        revData.remove(stream);
    }

    /** Copies the viewer's talk-back bytes (G.711 u-law) not read yet; -1 for no such stream. */
    public int getRevAudioData(long stream, byte[] buffer) {
        ByteArrayOutputStream q = revData.get(stream);
        if (q == null) return -1;
        synchronized (q) {
            byte[] all = q.toByteArray();
            int n = Math.min(all.length, buffer.length);
            System.arraycopy(all, 0, buffer, 0, n);
            q.reset();
            q.write(all, n, all.length - n);
            return n;
        }
    }

    // ---- Encoder side: what the encoders hand the SDK (X264VideoCodec, HardwareEncoder, AACEncoder). ----

    /** An encoded video frame on the video channel: to the open recording and the watching viewers. */
    public void writeVideoFrame(long channel, byte[] frame, boolean keyFrame) {
        if (channel != videoChannel) return;
        synchronized (recordLock) {
            if (record != null && (keyFrame || recordHasKey)) {
                try {
                    record.writeInt(frame.length);
                    record.writeByte(keyFrame ? 1 : 0);
                    record.writeLong(System.currentTimeMillis() - recordStart);
                    record.write(frame);
                    recordHasKey = true;
                } catch (IOException e) {
                    LogUtil.writeLog("record write failed: " + e);
                }
            }
        }
        for (Long cid : wantVideo) {
            Streamer.RemotePeer peer = Streamer.getStreamer().peers.get(cid);
            if (peer != null) peer.onVideoFrame(frame, keyFrame);
        }
    }

    /** Encoded audio on the audio channel, to the listening viewers. */
    public void writeAudioFrame(long channel, short[] pcm, int size) {
        if (channel != audioChannel) return;
        short[] copy = Arrays.copyOf(pcm, size);
        for (Long cid : wantAudio) {
            Streamer.RemotePeer peer = Streamer.getStreamer().peers.get(cid);
            if (peer != null) peer.onAudioData(copy, size);
        }
    }

    // ---- Host hooks: what a connected viewer asks for (the network side, used by stubs/host Viewer). ----

    public void remoteWantVideo(long cid, boolean want) {
        if (want) wantVideo.add(cid); else wantVideo.remove(cid);
        updateDemand();
        if (want) remoteRequestKeyFrame(cid); // a new watcher starts from a key frame
    }

    public void remoteWantAudio(long cid, boolean want) {
        if (want) wantAudio.add(cid); else wantAudio.remove(cid);
        updateDemand();
    }

    /** The viewer turns motion detection on or off; it needs the camera's YUV frames. */
    public void remoteWantYuv(long cid, boolean want) {
        if (want) wantYuv.add(cid); else wantYuv.remove(cid);
        updateDemand();
    }

    public void remoteRequestKeyFrame(long cid) {
        Streamer.call(() -> {
            if (videoCallback != null) videoCallback.onKeyFrameRequired();
            return null;
        });
    }

    /** A snapshot of JpegType {@code type} (0 original, 1 compressed, 2 thumbnail), or null. */
    public byte[] remoteSnapshot(long cid, int type) {
        return Streamer.call(() -> videoCallback == null ? null : videoCallback.onGetOneJpegFrame(type));
    }

    /** The viewer talks: opens its talk-back stream (status 2) at the first call and queues the bytes. */
    public void remoteTalk(long cid, byte[] ulaw) {
        long stream = 0;
        for (Map.Entry<Long, Long> e : revStreamCid.entrySet()) {
            if (e.getValue() == cid) stream = e.getKey();
        }
        boolean open = stream == 0;
        if (open) {
            synchronized (this) {
                stream = nextId++;
            }
            revStreamCid.put(stream, cid);
            revData.put(stream, new ByteArrayOutputStream());
        }
        ByteArrayOutputStream q = revData.get(stream);
        if (q != null) {
            synchronized (q) {
                q.write(ulaw, 0, ulaw.length);
            }
        }
        if (open) revStatus(stream, cid, 2);
    }

    /** The viewer stops talking (status 3); the app closes the stream (closeRevAudioStream). */
    public void remoteStopTalk(long cid) {
        for (Map.Entry<Long, Long> e : revStreamCid.entrySet()) {
            if (e.getValue() == cid) revStatus(e.getKey(), cid, 3);
        }
    }

    private void revStatus(long stream, long cid, int status) {
        Streamer.call(() -> {
            if (revAudioCallback != null) revAudioCallback.onRevAudioStatus(stream, cid, status);
            return null;
        });
    }

    void forget(long cid) {
        wantVideo.remove(cid);
        wantAudio.remove(cid);
        wantYuv.remove(cid);
        remoteStopTalk(cid);
        updateDemand();
    }

    void channelState(long cid, int state, int count) {
        Streamer.post(() -> {
            if (channelListener != null) channelListener.onMediaChannelState(cid, state, count);
        });
    }

    /** Tells the app when video (viewers or a recording), audio or YUV is first needed and no longer needed. */
    private synchronized void updateDemand() {
        boolean video = !wantVideo.isEmpty() || record != null;
        boolean audio = !wantAudio.isEmpty();
        boolean yuv = !wantYuv.isEmpty();
        if (video != videoNotified) {
            videoNotified = video;
            Streamer.post(() -> {
                if (videoCallback != null) videoCallback.onVideoDataNotify(video);
            });
        }
        if (yuv != yuvNotified) {
            yuvNotified = yuv;
            if (!yuv) resetMotion();
            Streamer.post(() -> {
                if (videoCallback != null) videoCallback.onYuvDataNotify(yuv);
            });
        }
        if (audio != audioNotified) {
            audioNotified = audio;
            Streamer.post(() -> {
                if (audioCallback != null) audioCallback.onAudioDataNotify(audio);
            });
        }
    }

    /** Motion detection off: an alarm still on ends. */
    private void resetMotion() {
        lastLuma = null;
        quietFrames = 0;
        if (motion) {
            motion = false;
            Streamer.post(() -> {
                if (motionDetectCallback != null) motionDetectCallback.onMotionDetectState(MotionDetectState.STOP);
            });
        }
    }
}
