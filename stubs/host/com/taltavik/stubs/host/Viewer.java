// Host part of the stand-in for the vendor's streaming SDK (not served): a remote viewer of the
// app's camera, connected through the SDK stand-in's host hooks (Streamer.remote*, Media.remote*,
// Command.remote*). Test scope.
package com.taltavik.stubs.host;

import com.taltavik.rvs.streamer.Command;
import com.taltavik.rvs.streamer.Streamer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A connected remote viewer: what it asks of the camera, and what it has received. */
public class Viewer implements Streamer.RemotePeer {
    private final Streamer streamer = Streamer.getStreamer();
    private long cid;
    private final List<String> received = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private int frames;
    private int keyFrames;
    private byte[] lastFrame;
    private boolean lastKey;
    private long audioSamples;
    private short[] lastAudio;

    /** Connects with the camera's current user and password; false if the camera has no CID yet. */
    public boolean connect() {
        String[] account = streamer.getUserNameAndPwd();
        return account != null && connect(account[0], account[1]);
    }

    /** Connects with these credentials; false if they are wrong or the camera has no CID yet. */
    public boolean connect(String user, String password) {
        cid = streamer.remoteConnect(this, user, password);
        return cid != 0;
    }

    /** This viewer's cid (0 when not connected). */
    public long cid() {
        return cid;
    }

    public void disconnect() {
        streamer.remoteDisconnect(cid);
        cid = 0;
    }

    /** Sends a custom command (JSON) to the app's CustomDataRecvCallback. */
    public void sendCustomData(String json) {
        streamer.getCommand().remoteCustomData(cid, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The custom data the app sent this viewer, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void setUserInfo(String user, String password) {
        streamer.getCommand().remoteSetUserInfo(cid, user, password);
    }

    /** Asks for stream quality {@code q} (25 or 50); returns the command's msgId. */
    public long setStreamQuality(int q) {
        return streamer.getCommand().remoteSetStreamQuality(cid, q);
    }

    /** The app's answers to this viewer's commands, each "msgId msgType CODE". */
    public synchronized List<String> results() {
        return new ArrayList<>(results);
    }

    public void watchVideo(boolean on) {
        streamer.getMedia().remoteWantVideo(cid, on);
    }

    public void requestKeyFrame() {
        streamer.getMedia().remoteRequestKeyFrame(cid);
    }

    /** A JPEG of type 0 (original), 1 (compressed) or 2 (thumbnail); null if the app gave none. */
    public byte[] snapshot(int type) {
        return streamer.getMedia().remoteSnapshot(cid, type);
    }

    public void wantAudio(boolean on) {
        streamer.getMedia().remoteWantAudio(cid, on);
    }

    /** Motion detection on or off (the camera's YUV frames). */
    public void wantYuv(boolean on) {
        streamer.getMedia().remoteWantYuv(cid, on);
    }

    /** Talks to the camera: G.711 u-law bytes, the first call opens the talk-back stream. */
    public void talk(byte[] ulaw) {
        streamer.getMedia().remoteTalk(cid, ulaw);
    }

    public void stopTalking() {
        streamer.getMedia().remoteStopTalk(cid);
    }

    public synchronized int framesReceived() {
        return frames;
    }

    public synchronized int keyFramesReceived() {
        return keyFrames;
    }

    public synchronized byte[] lastFrame() {
        return lastFrame;
    }

    public synchronized boolean lastFrameKey() {
        return lastKey;
    }

    public synchronized long audioSamplesReceived() {
        return audioSamples;
    }

    public synchronized short[] lastAudio() {
        return lastAudio;
    }

    @Override
    public synchronized void onCustomData(byte[] data) {
        received.add(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public synchronized void onVideoFrame(byte[] frame, boolean keyFrame) {
        frames++;
        if (keyFrame) keyFrames++;
        lastFrame = frame;
        lastKey = keyFrame;
    }

    @Override
    public synchronized void onAudioData(short[] pcm, int size) {
        audioSamples += size;
        lastAudio = pcm;
    }

    @Override
    public synchronized void onProcessResult(long msgId, int msgType, Command.ResultCode code) {
        results.add(msgId + " " + msgType + " " + code);
    }
}
