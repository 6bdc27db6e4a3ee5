/*
 * Static helpers that let the main process and its ":daemon" process watch each other and share a
 * pid. The two running checks scan the ActivityManager process list for an exact match on one of
 * the two process names. The ActivityManager is fetched on first use and cached in a static field
 * for both checks. saveAvsPid stores the pid in a file under the app's files directory as a
 * four-byte big-endian int, and getAvsPid reads it back.
 */
package com.taltavik.athome.avs.otg.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class AppServiceTool {
	private static final String appName = "com.taltavik.athome.avs.otg";
	private static final String serviceProcess = appName + ":daemon";
	private static ActivityManager mActivityManager = null;
    private static final String TAG = "AppServiceTool";
    private static final String AVS_PID_FILE = ".pid";

	public static boolean isAppRunning(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		// A null process list counts as not running. The match is on the exact name, so any other
		// process of the same package never satisfies it.
		List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
		if (procInfos == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
			String processName = appProcess.processName;
			if (processName != null && processName.equals(appName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDaemonRunning(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
		if (procInfos == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
			String processName = appProcess.processName;
			if (processName != null && processName.equals(serviceProcess)) {
				return true;
			}
		}
		return false;
	}

    public static void saveAvsPid(Context context,int pid) {
        Log.i(TAG,"save pid:"+pid);
        String pidPath = getConfigPath(context) +File.separator +AVS_PID_FILE;
        File file = new File(pidPath);
        try {
            // Opening the stream replaces any earlier pid file. A failure is logged and never
            // thrown to the caller.
            DataOutputStream dsr = new DataOutputStream(new FileOutputStream(file));
            dsr.writeInt(pid);
            dsr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getAvsPid(Context context) {
        String pidPath = getConfigPath(context) +File.separator +AVS_PID_FILE;
        File file = new File(pidPath);
        // Stays 0 when the file is missing or too short; AvsDaemonService treats only values above 0
        // as a pid.
        int pid = 0;
        try (DataInputStream dsr = new DataInputStream(new FileInputStream(file))) {
            pid = dsr.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid;
    }

    public static long getNativeMemSize() {
		return Debug.getNativeHeapSize();
    }

    /**
     * totalMemory is the heap the runtime currently holds, free space included, not the amount in
     * use.
     */
    public static long getTotalMemSize() {
		return Runtime.getRuntime().totalMemory();
    }

    public static String getConfigPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
