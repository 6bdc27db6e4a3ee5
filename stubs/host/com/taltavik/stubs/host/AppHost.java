package com.taltavik.stubs.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.View;

import com.taltavik.athome.avs.otg.AvsActivity;
import com.taltavik.athome.avs.otg.LoadingActivity;
import com.taltavik.athome.avs.otg.MyAvsHelper;
import com.taltavik.athome.avs.otg.command.AvsCommandHandler;
import com.taltavik.rvs.internal.RvsInternal;
import com.taltavik.rvs.streamer.Streamer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part: starts the app under Robolectric as a phone would, with the stand-ins of stubs/ (vendor server running, a
 * stand-in USB camera attached), and runs its main looper in real time. Used by the start command and the tests.
 */
public final class AppHost {
    public static final int VENDOR_ID = 0x1d6b;
    public static final int PRODUCT_ID = 0x0102;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh process for each run: the app's and the SDK's singletons forgotten (Robolectric keeps static state between
     * tests of one JVM), the vendor server up and the runtime permissions a user grants at the prompts.
     */
    public static void prepare() {
        if (Streamer.peekStreamer() != null) {
            Streamer.getStreamer().hostReset();
        }
        forget(MyAvsHelper.class, "instance");
        forget(AvsCommandHandler.class, "avsCommandHandler");
        forget(Streamer.class, "streamer");
        forget(RvsInternal.class, "rvsInternal");
        VendorServer.start();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static UsbDevice attachCamera() {
        return UsbCameras.attach(app(), VENDOR_ID, PRODUCT_ID, "USB Camera");
    }

    private static void forget(Class<?> type, String field) {
        ReflectionHelpers.setStaticField(type, field, null);
    }

    /** Launches the app from its launcher and follows it to the main screen. */
    public static AvsActivity start() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AvsActivity main = follow(loading, AvsActivity.class);
        pump(3000);
        return main;
    }

    /** Builds and shows the activity that {@code from} started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException(from + " did not start " + type.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for about {@code millis} of real time, letting background threads work. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false if it still doesn't after {@code millis}. */
    public static boolean pumpUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            pump(50);
        }
        return true;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
