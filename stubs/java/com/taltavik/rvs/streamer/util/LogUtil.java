// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The SDK's log: avs.log in the app's log folder (AppUtil.getCachePath(..) + "/log"), and logcat. */
public class LogUtil {
    private static final String TAG = "AVS";

    public static synchronized void writeLog(String msg) {
        Log.i(TAG, msg);
        Context ctx = application();
        File base = ctx == null ? null : ctx.getExternalFilesDir("/AVS_" + ctx.getPackageName());
        if (base == null) return;
        File dir = new File(base, "log");
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter w = new FileWriter(new File(dir, "avs.log"), true)) {
            w.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "avs.log: " + e);
        }
    }

    /** The running application (android.app.ActivityThread.currentApplication()), or null. */
    public static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
