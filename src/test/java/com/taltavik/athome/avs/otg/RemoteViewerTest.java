/*
 * Drives the app from a connected remote viewer and checks what reaches the camera side: account
 * and stream-quality commands, video on demand with key frames and snapshots, the motion alarm on
 * the main screen, and two-way audio. Each test begins from a freshly prepared app with a camera
 * attached and one viewer connected. The main looper advances only while AppHost.pump or pumpUntil
 * runs, so every check that waits on background work pumps first. After each test the camera is
 * set back to scene 0.
 */
package com.taltavik.athome.avs.otg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;

import com.taltavik.athome.avs.libavs.X264VideoCodec;
import com.taltavik.rvs.audio.AudioIOHandler;
import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.rvs.streamer.codec.G711;
import com.taltavik.stubs.host.AppHost;
import com.taltavik.stubs.host.UsbCameras;
import com.taltavik.stubs.host.Viewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What a remote viewer asks of the camera through the SDK (UvcMediaSurfaceView's callbacks). */
@RunWith(RobolectricTestRunner.class)
public class RemoteViewerTest {
    /**
     * The main screen reached from the launcher in start; views, strings and colours are looked up
     * through it.
     */
    private AvsActivity main;
    private Viewer viewer;

    /**
     * prepare must run before attachCamera and start so that singletons left by an earlier test
     * are cleared before the app runs; connect is asserted so that no test goes on with an
     * unconnected viewer.
     */
    @Before
    public void start() {
        AppHost.prepare();
        AppHost.attachCamera();
        main = AppHost.start();
        viewer = new Viewer();
        assertTrue(viewer.connect());
    }

    @After
    public void firstScene() {
        // The motion test leaves the camera on a later scene; resetting it means the next test
        // starts from a still picture.
        UsbCameras.setScene(0);
    }

    @Test
    public void streamCommandsSetAccountAndQuality() {
        viewer.setUserInfo("guest", "s3cret42");
        // The pair must reach the Streamer singleton, and a second viewer connecting with that
        // pair must be accepted.
        assertArrayEquals(new String[]{"guest", "s3cret42"}, Streamer.getStreamer().getUserNameAndPwd());
        assertTrue(new Viewer().connect("guest", "s3cret42"));

        // Slot [1] of the encoder's settings is expected to be 384*1000/2 = 192000 at quality 25
        // and 1024000 at 50, and 75 is expected to leave it at 1024000.
        long low = viewer.setStreamQuality(25);
        assertEquals(384 * 1000 / 2, X264VideoCodec.hostStreamQuality()[1]);
        long high = viewer.setStreamQuality(50);
        assertEquals(1024 * 1000, X264VideoCodec.hostStreamQuality()[1]);
        long other = viewer.setStreamQuality(75);
        assertEquals(1024 * 1000, X264VideoCodec.hostStreamQuality()[1]);
        // Each call's returned id must come back as "<id> 2 OK", in the order the commands were
        // sent.
        assertEquals(Arrays.asList(low + " 2 OK", high + " 2 OK", other + " 2 OK"), viewer.results());
    }

    @Test
    public void videoOnDemandKeyFramesAndSnapshots() {
        // KeyFrames records the frame count at each key frame, so keyAfter can tell whether a key
        // frame followed a given request.
        KeyFrames watcher = new KeyFrames(); // a second viewer
        assertTrue(watcher.connect());
        watcher.watchVideo(true);
        assertTrue(AppHost.pumpUntil(() -> watcher.framesReceived() > 3, 5000));
        assertTrue(watcher.keyFramesReceived() > 0);
        // 640*480*3/2 = 460800 bytes, one and a half bytes per pixel of a 640x480 frame.
        assertEquals(640 * 480 * 3 / 2, watcher.lastFrame().length);
        // Two rounds show that key-frame requests are served more than once; frames is read before
        // each request so keyAfter counts only key frames that arrive after it.
        for (int i = 0; i < 2; i++) {
            int frames = watcher.framesReceived();
            watcher.requestKeyFrame();
            assertTrue(AppHost.pumpUntil(() -> watcher.keyAfter(frames) > 0, 3000));
            // With frames = 10, keyAfter must return 11 or 12: the key frame must be one of the
            // next two frames.
            assertTrue("key frame at once", watcher.keyAfter(frames) <= frames + 2);
        }
        // The 500 ms lets frames already in flight finish; the encoded count must then stay put
        // for a whole second with no viewer watching.
        watcher.watchVideo(false);
        AppHost.pump(500);
        long encoded = X264VideoCodec.hostFramesEncoded();
        AppHost.pump(1000);
        assertEquals(encoded, X264VideoCodec.hostFramesEncoded());

        // Type 0 and type 1 must both be 640 wide, with type 1 fewer bytes than type 0; type 2
        // must be a 160x120 image.
        byte[] original = watcher.snapshot(0);
        byte[] compressed = watcher.snapshot(1);
        Bitmap thumb = decode(watcher.snapshot(2));
        assertEquals(640, decode(original).getWidth());
        assertEquals(640, decode(compressed).getWidth());
        assertTrue(compressed.length < original.length);
        assertEquals(160, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
    }

    @Test
    public void motionOnTheCameraRaisesAndEndsTheAlarm() {
        // The test reads only the button's text and colour, which switch between the alarmEnable
        // and alarmDisable strings.
        Button alarm = main.findViewById(R.id.email_autotrigger_1);
        String on = main.getString(R.string.alarmEnable);
        // With YUV asked for and 1.5 s on an unchanged scene, the button must still read
        // alarmDisable, so a still picture raises no alarm.
        viewer.wantYuv(true);
        AppHost.pump(1500);
        assertEquals(main.getString(R.string.alarmDisable), alarm.getText().toString());

        // a new scene every 100 ms keeps the picture moving until the alarm shows
        for (int scene = 1; scene < 30 && !on.equals(alarm.getText().toString()); scene++) {
            // The loop ends as soon as the text turns to alarmEnable, or after scenes 1 to 29
            // (about 2.9 s); the assertion after it fails if no alarm showed.
            UsbCameras.setScene(scene);
            AppHost.pump(100);
        }
        assertEquals(on, alarm.getText().toString());
        assertEquals(main.getColor(R.color.autotrigger_on), alarm.getCurrentTextColor());
        // Once the scene stops changing, the alarm must end on its own within 5 s, restoring both
        // the text and the colour.
        assertTrue(AppHost.pumpUntil(() -> !on.equals(alarm.getText().toString()), 5000));
        assertEquals(main.getString(R.string.alarmDisable), alarm.getText().toString());
        assertEquals(main.getColor(R.color.autotrigger_off), alarm.getCurrentTextColor());
    }

    @Test
    public void twoWayAudio() {
        // The microphone is fed a ramp of 1024 samples from -16000 upward in steps of 31 (i = 1023
        // gives 15713, still within a short), so a match cannot come from silence.
        AudioIOHandler device = AudioIOHandler.getInstance(main);
        short[] mic = new short[1024];
        for (int i = 0; i < mic.length; i++) mic[i] = (short) (i * 31 - 16000);
        device.hostSetMicPcm(mic);
        // the view opens the audio device 1 s after the preview starts; a notice before that is lost
        UvcMediaSurfaceView preview = main.findViewById(R.id.cameraView);
        // The view's private audioHandler field is read by reflection to wait until the delayed
        // open has happened before audio is requested.
        assertTrue(AppHost.pumpUntil(() -> ReflectionHelpers.getField(preview, "audioHandler") != null, 3000));
        viewer.wantAudio(true);
        assertTrue(AppHost.pumpUntil(() -> viewer.lastAudio() != null, 3000));
        assertArrayEquals(mic, viewer.lastAudio());

        // i*7 cast to byte wraps around, so the 800 bytes cover a spread of values; the expected
        // samples are converted with the same G711.ulaw2linear.
        byte[] ulaw = new byte[800];
        for (int i = 0; i < ulaw.length; i++) ulaw[i] = (byte) (i * 7);
        short[] expected = new short[ulaw.length];
        for (int i = 0; i < ulaw.length; i++) expected[i] = (short) G711.ulaw2linear(ulaw[i]);
        viewer.talk(ulaw);
        assertArrayEquals(expected, played(device, ulaw.length));

        viewer.stopTalking();
        // No pump comes between stopTalking and this check, so playback must stop inside the call
        // itself.
        assertFalse(device.hostPlaying());
        viewer.talk(ulaw); // a new talk-back stream: only if the app closed the last one
        // The same samples must play again in full.
        assertArrayEquals(expected, played(device, ulaw.length));
    }

    /** A viewer that notes how many frames it had at each key frame. */
    private static class KeyFrames extends Viewer {
        /**
         * Frame counts at which key frames arrived, in arrival order; keyAfter returns the first
         * one above n.
         */
        private final List<Integer> keys = new ArrayList<>();

        /**
         * Synchronized together with keyAfter, which the test thread calls while frames are still
         * being added.
         */
        @Override
        public synchronized void onVideoFrame(byte[] frame, boolean keyFrame) {
            super.onVideoFrame(frame, keyFrame);
            // super runs first so framesReceived already includes this frame: a key frame that
            // arrives fifth is recorded as 5.
            if (keyFrame) keys.add(framesReceived());
        }

        /** The frame number of the first key frame after frame {@code n}, 0 if none yet. */
        synchronized int keyAfter(int n) {
            for (int k : keys) {
                if (k > n) return k;
            }
            return 0;
        }
    }

    /** What the audio device plays, waiting until {@code n} samples or 3 s. */
    private static short[] played(AudioIOHandler device, int n) {
        // Every 50 ms the samples played so far are drained and appended; at 3 s whatever has been
        // gathered is returned, so a short result fails the caller's array comparison.
        short[] all = new short[0];
        long end = System.currentTimeMillis() + 3000;
        while (all.length < n && System.currentTimeMillis() < end) {
            AppHost.pump(50);
            short[] more = device.hostTakePlayedPcm();
            short[] sum = Arrays.copyOf(all, all.length + more.length);
            System.arraycopy(more, 0, sum, all.length, more.length);
            all = sum;
        }
        return all;
    }

    private static Bitmap decode(byte[] jpeg) {
        // Failing here names a missing snapshot clearly; decodeByteArray returns null for bytes
        // that are not an image.
        assertNotNull(jpeg);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
