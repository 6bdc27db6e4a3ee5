/*
 * Sends JSON custom commands from a remote viewer and checks the replies: battery level, reading
 * and setting the resolution, and silence for malformed or unknown commands. ask sends a command
 * and waits for the reply that carries its requestid; curResolution and setResolution build the
 * requests and pull single fields from the replies. As asserted, 640x480 reports resolution 1,
 * 1280x720 reports 4 and 1920x1080 reports 8, and a set answers status 0 when accepted. start is
 * called by each test so that a test can set uvc.sizes before the camera attaches.
 */
package com.taltavik.athome.avs.otg.command;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltavik.athome.avs.otg.AvsActivity;
import com.taltavik.athome.avs.otg.R;
import com.taltavik.athome.avs.otg.UvcMediaSurfaceView;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.rvs.streamer.constant.JpegType;
import com.taltavik.stubs.host.AppHost;
import com.taltavik.stubs.host.Viewer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A remote viewer's custom commands (AvsCommandHandler with AvsActivity's handler). */
@RunWith(RobolectricTestRunner.class)
public class AvsCommandHandlerTest {
    private AvsActivity main;
    private Viewer viewer;

    private void start() {
        AppHost.prepare();
        AppHost.attachCamera();
        main = AppHost.start();
        viewer = new Viewer();
        assertTrue(viewer.connect());
    }

    @After
    public void defaultSizes() {
        // Cleared so that later tests see the camera's default sizes.
        System.clearProperty("uvc.sizes");
    }

    @Test
    public void viewerReadsBatteryAndResolutionAndSwitchesTo720Once() {
        start();
        // A second viewer that sends nothing, used to check that replies go only to the viewer
        // that asked.
        Viewer other = new Viewer();
        assertTrue(other.connect());
        // The pump lets the app's receiver take level 57 before the battery request.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        AppHost.pump(100);

        JsonObject battery = ask("{\"msgname\":\"getBatteryLevelReq\",\"requestid\":7}");
        assertEquals("getBatteryLevelRsp", battery.get("msgname").getAsString());
        assertEquals(57, battery.getAsJsonObject("param").get("batterylevel").getAsInt());
        // Starting at 640x480 reports resolution 1.
        assertEquals(1, curResolution(8));

        // Robolectric reports this process in the foreground (isForeground): the switch runs at once
        assertEquals(0, setResolution(9, 4));
        // A second set request, sent while the first switch is under way, is answered 20001
        // instead of 0.
        assertEquals(20001, setResolution(10, 1));
        assertTrue(AppHost.pumpUntil(() -> frameWidth() == 1280, 5000));
        // An extra second after the first wide frame lets the view's recorded video size catch up.
        AppHost.pump(1000);
        assertArrayEquals(new int[]{1280, 720}, preview().getVideoSize());
        assertEquals(4, PrefUtils.getInt(main, "CurResolution", 0));
        assertEquals(4, curResolution(11));
        // None of the replies to the first viewer may reach the second one.
        assertTrue(other.received().isEmpty());
    }

    @Test
    public void setsTo1080WhereTheCameraHasIt() {
        System.setProperty("uvc.sizes", "640x480,1280x720,1920x1080");
        start();
        assertEquals(0, setResolution(3, 8));
        assertTrue(AppHost.pumpUntil(() -> frameWidth() == 1920, 5000));
        assertEquals(8, curResolution(4));
    }

    @Test
    public void malformedOrUnknownDataGetsNoReply() {
        start();
        // Four inputs: not JSON, no msgname, an unknown msgname, and a set without
        // curresolutionset; none may get a reply in 2 s, and size and reported resolution stay as
        // they were.
        viewer.sendCustomData("not json");
        viewer.sendCustomData("{\"requestid\":1}");
        viewer.sendCustomData("{\"msgname\":\"rebootReq\",\"requestid\":2}");
        viewer.sendCustomData("{\"msgname\":\"setCurResolutionReq\",\"requestid\":3,\"param\":{}}");
        AppHost.pump(2000);
        assertTrue(viewer.received().isEmpty());
        assertArrayEquals(new int[]{640, 480}, preview().getVideoSize());
        assertEquals(1, curResolution(5));

        // a camera without 1920x1080 refuses 8 and keeps its size and the saved choice
        assertEquals(1, setResolution(6, 8));
        assertArrayEquals(new int[]{640, 480}, preview().getVideoSize());
        // Read with a default of 0, so a missing key also passes; the refused 8 must not have been
        // saved.
        assertEquals(0, PrefUtils.getInt(main, "CurResolution", 0));
    }

    private UvcMediaSurfaceView preview() {
        return main.findViewById(R.id.cameraView);
    }

    /** Width of the camera's current frame. */
    private int frameWidth() {
        Bitmap frame = preview().capture(JpegType.NORMAL);
        // 0 when no frame is available yet, so pumpUntil keeps waiting.
        return frame == null ? 0 : frame.getWidth();
    }

    private int curResolution(long id) {
        JsonObject r = ask("{\"msgname\":\"getCurResolutionReq\",\"requestid\":" + id + "}");
        assertEquals("getCurResolutionRsp", r.get("msgname").getAsString());
        // Only the first entry of curresolutionset, which the requests send for camera index 0.
        return r.getAsJsonObject("param").getAsJsonArray("curresolutionset").get(0).getAsJsonObject()
                .get("curresolution").getAsInt();
    }

    private int setResolution(long id, int resolution) {
        JsonObject r = ask("{\"msgname\":\"setCurResolutionReq\",\"requestid\":" + id
                + ",\"param\":{\"curresolutionset\":[{\"cameraindex\":0,\"curresolution\":" + resolution + "}]}}");
        assertEquals("setCurResolutionRsp", r.get("msgname").getAsString());
        return r.getAsJsonObject("param").get("status").getAsInt();
    }

    /** Sends a command and waits for the reply carrying its requestid. */
    private JsonObject ask(String json) {
        // The reply is taken at index before, the first message to arrive after this send.
        int before = viewer.received().size();
        viewer.sendCustomData(json);
        assertTrue("no reply to " + json, AppHost.pumpUntil(() -> viewer.received().size() > before, 5000));
        JsonObject reply = JsonParser.parseString(viewer.received().get(before)).getAsJsonObject();
        // Gson's JsonElement equality compares values, so a sent 7 matches a returned 7.
        assertEquals(JsonParser.parseString(json).getAsJsonObject().get("requestid"), reply.get("requestid"));
        return reply;
    }
}
