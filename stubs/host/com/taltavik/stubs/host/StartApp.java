package com.taltavik.stubs.host;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.taltavik.athome.avs.otg.AvsActivity;
import com.taltavik.athome.avs.otg.R;
import com.taltavik.athome.avs.otg.UvcMediaSurfaceView;
import com.taltavik.rvs.streamer.constant.JpegType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (host code, not a test): launches the app under Robolectric with the stand-ins, runs it for some
 * seconds, prints the main screen and writes target/main-screen.png
 * and the camera's current preview frame to target/preview.png.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.seconds=10]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.prepare();
        AppHost.attachCamera();
        AvsActivity main = AppHost.start();
        AppHost.pump(Long.getLong("start.seconds", 8) * 1000);
        for (int id : new int[]{R.id.cid_show, R.id.athome_user_name, R.id.athome_user_pass, R.id.deviceName,
                R.id.logState}) {
            TextView view = main.findViewById(id);
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + view.getText());
        }
        UvcMediaSurfaceView preview = main.findViewById(R.id.cameraView);
        Bitmap frame = preview.capture(JpegType.NORMAL);
        if (frame != null) {
            try (FileOutputStream out = new FileOutputStream("target/preview.png")) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("preview: " + frame.getWidth() + "x" + frame.getHeight() + " -> target/preview.png");
        } else {
            System.out.println("preview: no camera frame");
        }
        System.out.println("screen: " + AppHost.screenshot(main, new File("target/main-screen.png")).getAbsolutePath());
    }
}
