/*
 * Each test starts AvsActivity with one USB camera attached, then presses its buttons through
 * click (performClick plus a 100 ms pump). It checks the results in the album folder, in the
 * UVCCamera's values and in view states. tearDown closes the camera, so no preview or recording
 * carries into the next test. Together the tests cover photo capture, recording and its 10-minute
 * stop, the settings panel, resolution and replug, the screen lock and the exit question.
 */
package com.taltavik.athome.avs.otg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.serenegiant.usb.UVCCamera;
import com.taltavik.athome.avs.otg.utils.CustomSeekBar;
import com.taltavik.athome.avs.otg.utils.FileUtils;
import com.taltavik.rvs.streamer.constant.JpegType;
import com.taltavik.stubs.host.AppHost;
import com.taltavik.stubs.host.UsbCameras;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's camera jobs, driven as a user drives them, through the stand-in camera and SDK. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private AvsActivity main;
    private UvcMediaSurfaceView preview;
    /**
     * This is replaced whenever a test re-attaches, so a later detach targets the device that is
     * actually plugged in.
     */
    private UsbDevice camera;
    private File album;

    @Before
    public void setUp() {
        AppHost.prepare();
        camera = AppHost.attachCamera();
        main = AppHost.start();
        preview = main.findViewById(R.id.cameraView);
        // getAlbumPath creates the folder, so listFiles returns an array even before anything is
        // saved.
        album = new File(FileUtils.getAlbumPath(main));
    }

    @After
    public void tearDown() {
        preview.closeCamera();
    }

    @Test
    public void photoWritesTheCurrentFrameAsJpegAndNeedsACamera() throws Exception {
        click(R.id.ll_capture);
        // The name is a 14-digit yyyyMMddHHmmss stamp followed by "_capture.jpg".
        File[] photos = album.listFiles((d, n) -> n.matches("\\d{14}_capture\\.jpg"));
        assertEquals(1, photos.length);
        byte[] jpeg = Files.readAllBytes(photos[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, photo.getWidth());
        // More than one colour shows a real frame was saved, not a blank image.
        assertTrue(StartupTest.distinctColours(photo) > 1);
        assertEquals(main.getString(R.string.warnning_save_successfully), ShadowToast.getTextOfLatestToast());

        // After the unplug, capture only shows insert_camera, and the album still holds the single
        // photo.
        UsbCameras.detach(main, camera);
        AppHost.pump(500);
        click(R.id.ll_capture);
        assertEquals(main.getString(R.string.insert_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(1, album.list().length);
    }

    @Test
    public void recordingWritesFramesUntilTheSecondTapAndIsListed() {
        click(R.id.ll_record);
        assertTrue(preview.isRecording());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recording).getVisibility());
        assertTrue(main.findViewById(R.id.iv_record).isSelected());
        // While recording, capture, watch and settings are made unclickable.
        assertFalse(main.findViewById(R.id.ll_capture).isClickable());
        assertFalse(main.findViewById(R.id.ll_watch).isClickable());
        assertFalse(main.findViewById(R.id.ll_param).isClickable());
        // The mp4 exists as soon as recording starts. Its size is then compared across two 1 s
        // pumps.
        File[] videos = album.listFiles((d, n) -> n.matches("\\d{14}\\.mp4"));
        assertEquals(1, videos.length);
        AppHost.pump(1000);
        long size = videos[0].length();
        AppHost.pump(1000);
        assertTrue("frames go on into the file", videos[0].length() > size);

        click(R.id.ll_record);
        assertFalse(preview.isRecording());
        assertEquals(main.getString(R.string.warnning_save_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.recording).getVisibility());
        assertTrue(main.findViewById(R.id.ll_watch).isClickable());

        click(R.id.ll_watch);
        // Watch opens LocalVideoActivity, whose list shows the one recording from the album.
        LocalVideoActivity list = AppHost.follow(main, LocalVideoActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void recordingStopsByItselfAfterTenMinutes() {
        click(R.id.ll_record);
        // One second short of ten minutes the recording is still running. The last second ends it
        // and hides the indicator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).minusSeconds(1));
        assertTrue(preview.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(preview.isRecording());
        assertEquals(View.GONE, main.findViewById(R.id.recording).getVisibility());
    }

    @Test
    public void settingsPanelShowsAndSetsTheCameraControls() {
        UVCCamera uvc = preview.getUVCCamera();
        // A frequency of 2 is preset, so the selected tv_60hz shows the panel reading the camera.
        // By the order of lines below, 60hz is index 2.
        uvc.setPowerlineFrequency(2);
        click(R.id.ll_param);
        View panel = main.findViewById(R.id.ll_videoparam_set_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        SeekBar brightness = main.findViewById(R.id.seekbar_brightness);
        assertEquals(uvc.getBrightness(), brightness.getProgress());
        assertTrue(brightness.isEnabled());
        SeekBar pan = main.findViewById(R.id.seekbar_pan);
        // Pan and aperture are disabled and get the gray thumb resource. Brightness stays enabled.
        assertFalse("no pan on this camera", pan.isEnabled());
        assertEquals(R.drawable.shape_seekbar_thumb_gray, shadowOf(pan.getThumb()).getCreatedFromResId());
        SeekBar aperture = main.findViewById(R.id.seekbar_aperture);
        assertFalse("the code sets no aperture", aperture.isEnabled());
        assertEquals(R.drawable.shape_seekbar_thumb_gray, shadowOf(aperture.getThumb()).getCreatedFromResId());
        assertTrue(main.findViewById(R.id.iv_auto_wb).isSelected());
        assertTrue(main.findViewById(R.id.tv_60hz).isSelected());

        // Moving the bar writes straight to the camera, with no further step.
        brightness.setProgress(80);
        assertEquals(80, uvc.getBrightness());
        click(R.id.iv_auto_wb);
        assertFalse(uvc.getAutoWhiteBlance());
        assertFalse(main.findViewById(R.id.iv_auto_wb).isSelected());
        click(R.id.iv_auto_focse);
        assertFalse(uvc.getAutoFocus());
        // Clicking the view at index i sets frequency i and leaves only that view selected. For
        // example, tv_auto gives 3.
        int[] lines = {R.id.tv_prohibit, R.id.tv_50hz, R.id.tv_60hz, R.id.tv_auto};
        for (int i = 0; i < lines.length; i++) {
            click(lines[i]);
            assertEquals(i, uvc.getPowerlineFrequency());
            for (int j = 0; j < lines.length; j++) {
                assertEquals(i == j, main.findViewById(lines[j]).isSelected());
            }
        }

        // Reset brings brightness back to 50 on both camera and bar, and the frequency from 3 back
        // to 2 with 60hz selected.
        click(R.id.tv_reset);
        assertEquals(50, uvc.getBrightness());
        assertEquals(50, brightness.getProgress());
        assertTrue(main.findViewById(R.id.tv_60hz).isSelected());
        assertEquals(2, uvc.getPowerlineFrequency());
        click(R.id.tv_close);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void timedRecordingStartsAndStops() {
        // Both calls report success on an open camera.
        assertTrue(preview.startCustomRecord());
        assertTrue(preview.stopCustomRecord());
    }

    @Test
    public void overlaySliderShowsANegativeValueInPlace() {
        CustomSeekBar bar = new CustomSeekBar(main);
        // With these arguments the bar's progress reads 40, so the negative value lands inside the
        // bar's non-negative range.
        bar.setParam(-10, 50, -50, 0, 0, 0, 0);
        assertEquals(40, ((SeekBar) bar.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void cameraWithoutTheSizeCountsAsNoCamera() {
        UsbCameras.detach(main, camera);
        AppHost.pump(500);
        // The attached camera then offers only 1280x720. The finally block clears the property so
        // later attaches get the default sizes.
        System.setProperty("uvc.sizes", "1280x720");
        try {
            camera = AppHost.attachCamera();
            AppHost.pump(1500);
        } finally {
            System.clearProperty("uvc.sizes");
        }
        // A camera without the needed size is shown as no camera: the OTG hint is visible and no
        // camera counts as open.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_otg).getVisibility());
        assertFalse(AvsApplication.isCameraOpen());
    }

    @Test
    public void resolutionSwitchesAndSurvivesReplug() {
        // Switching restarts the camera, hence the 1.5 s pump before the frame is checked.
        click(R.id.tv_720);
        AppHost.pump(1500);
        assertTrue(main.findViewById(R.id.tv_720).isSelected());
        assertFrameSize(1280, 720);

        click(R.id.tv_1080);
        // 1080 is refused with a toast, and both the selection and the frame stay at 720.
        assertEquals(main.getString(R.string.unsupport_resolutin), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.tv_720).isSelected());
        assertFrameSize(1280, 720);

        View otg = main.findViewById(R.id.img_otg);
        UsbCameras.detach(main, camera);
        AppHost.pump(500);
        assertEquals(View.VISIBLE, otg.getVisibility());
        Bitmap before = preview.capture(JpegType.NORMAL); // the last frame before the unplug
        // A different scene makes the frames after the replug differ from the last one before it,
        // and the width shows 720 was kept.
        UsbCameras.setScene(1);
        camera = AppHost.attachCamera();
        AppHost.pump(1500);
        assertEquals(View.GONE, otg.getVisibility());
        Bitmap after = preview.capture(JpegType.NORMAL);
        assertEquals(1280, after.getWidth());
        assertFalse("frames flow again", before.sameAs(after));

        UsbCameras.detach(main, camera);
        AppHost.pump(500);
        // A camera with a different vendor and product id comes up at 480, 640x480, not at the
        // earlier 720.
        UsbCameras.attach(main, 0x046d, 0x0825, "Other Camera");
        AppHost.pump(2000);
        assertTrue(main.findViewById(R.id.tv_480).isSelected());
        assertFrameSize(640, 480);
    }

    @Test
    public void lockCoversTheScreenUntilDoubleTapOrBack() {
        View cover = main.findViewById(R.id.screen_off_view);
        click(R.id.ll_lock);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // A lone tap produces the double_click_unclock toast once 350 ms pass. Two taps 350 ms
        // apart stay two single taps, while taps 100 ms apart unlock.
        tap(cover);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(main.getString(R.string.double_click_unclock), ShadowToast.getTextOfLatestToast());
        tap(cover);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals("taps 350 ms apart are two single taps", View.VISIBLE, cover.getVisibility());
        tap(cover);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(cover);
        assertEquals(View.GONE, cover.getVisibility());

        // Back while locked only removes the cover. The latest dialog being the same object shows
        // no exit question was added.
        click(R.id.ll_lock);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        main.onBackPressed();
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue("no exit question", shown == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitAsksAndStopsARecordingFirst() {
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit USB Camera Streamer?", shadowOf(ask).getTitle().toString());
        // The negative button keeps the app running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.pump(200);
        assertFalse(main.isFinishing());

        click(R.id.ll_record);
        main.onBackPressed();
        // Confirming while recording stops the recording within 100 ms. The activity finishes only
        // after a further 1.5 s.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(100);
        assertFalse(preview.isRecording());
        AppHost.pump(1500);
        assertTrue(main.isFinishing());
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also checks the id has
        // one.
        assertTrue(main.findViewById(id).performClick());
        AppHost.pump(100);
    }

    private static void tap(View view) {
        // Only ACTION_DOWN is sent, at (1,1) with time 0. The cover counts that event as a tap.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    private void assertFrameSize(int width, int height) {
        // capture returns the current frame as a bitmap. It is null when there is no frame.
        Bitmap frame = preview.capture(JpegType.NORMAL);
        assertNotNull(frame);
        assertEquals(width, frame.getWidth());
        assertEquals(height, frame.getHeight());
    }
}
