/*
 * Launches the app with a camera attached and checks the first-run main screen: the vendor server
 * was asked for the device symbol, the device is not activated, a numeric CID and non-empty
 * credentials are shown, and the preview yields a real 640x480 picture.
 */
package com.taltavik.athome.avs.otg;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.rvs.streamer.constant.JpegType;
import com.taltavik.stubs.host.AppHost;
import com.taltavik.stubs.host.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launcherReachesUnactivatedMainScreenWithPreview() {
        AppHost.prepare();
        AppHost.attachCamera();
        AvsActivity main = AppHost.start();

        // At least one request to the symbol endpoint must have reached the vendor server.
        assertTrue(VendorServer.count("/custom/device/imei/obtainsymbol") > 0);
        // The default of true means that only a stored false passes; a missing key fails.
        assertFalse(PrefUtils.getBoolean(main, "have_actived", true));
        // The label must be "CID: " followed by digits only.
        assertTrue(text(main, R.id.cid_show).matches("CID: \\d+"));
        assertFalse(text(main, R.id.athome_user_name).isEmpty());
        assertFalse(text(main, R.id.athome_user_pass).isEmpty());

        UvcMediaSurfaceView preview = main.findViewById(R.id.cameraView);
        Bitmap frame = preview.capture(JpegType.NORMAL);
        assertNotNull(frame);
        assertEquals(640, frame.getWidth());
        assertEquals(480, frame.getHeight());
        // A buffer that was never filled is one solid colour and gives 1.
        assertTrue("the camera's picture, not an empty buffer", distinctColours(frame) > 1);
    }

    /**
     * Samples every 8th pixel along the middle row (80 samples for a width of 640) and counts the
     * distinct colours found.
     */
    static int distinctColours(Bitmap bitmap) {
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x += 8) {
            colours.add(bitmap.getPixel(x, bitmap.getHeight() / 2));
        }
        return colours.size();
    }

    static String text(AvsActivity activity, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
