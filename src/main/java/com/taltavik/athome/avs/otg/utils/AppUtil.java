/*
 * Static helpers that report device facts: API level checks, CPU ABI, Bluetooth LE support, vendor
 * ROM detection, screen size class, memory figures, camera preview sizes and the app's uid. Each
 * method reads system state on its own, and the methods share no mutable state. The property-key
 * constants are used only by the two vendor checks. Several lookups that can throw are wrapped so
 * that a failure returns a fallback (false, -1, an empty string, 0 or null) instead of
 * propagating.
 */
package com.taltavik.athome.avs.otg.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtil {

    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * The directory is the app's external files directory plus a subdirectory named "AVS_"
     * followed by the package name, which getExternalFilesDir creates if needed.
     */
    public static String getCachePath(Context context) {
        return context.getExternalFilesDir("/AVS_" + context.getPackageName()).getAbsolutePath();
    }

    public static boolean isLowVersion() {
        return Build.VERSION.SDK_INT <= 10;
    }

    /**
     * This checks the API level only, since the MediaCodec classes exist from API 16; it does not
     * probe for actual codecs.
     */
    public static boolean isMediaCodecAvailable() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * Build.CPU_ABI is the primary ABI, and the comparison ignores case. For example "x86" or
     * plain "armeabi" give false.
     */
    public static boolean isArmv7a_v8() {
        String abi = Build.CPU_ABI;
        if (abi == null) {
            return false;
        }
        if ("armeabi-v7a".equalsIgnoreCase(abi) || "arm64-v8a".equalsIgnoreCase(abi)) {
            return true;
        }
        return false;
    }

    /**
     * Both conditions must hold: a device that reports the feature on API 17 still gives false.
     */
    public static boolean isSupportBLE(Context context) {
        boolean isSupport = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        return Build.VERSION.SDK_INT >= 18 && isSupport;
    }

    /**
     * Returns the first volume path that is non-empty, exists and has a nonzero total size (block
     * count times block size). It returns null below API 11, when the reflective call fails, or
     * when no volume qualifies.
     */
    private static String getStoragePath(Context context) {
        if (Build.VERSION.SDK_INT <= 10) {
            return null;
        }

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            // getVolumePaths is hidden, so it is called through reflection
            Method method = StorageManager.class.getDeclaredMethod("getVolumePaths");
            method.setAccessible(true);
            Object pathList = method.invoke(storageManager);
            if (pathList == null || !(pathList instanceof String[]))
                return null;

            for (String path : (String[]) pathList) {
                if (TextUtils.isEmpty(path))
                    continue;
                File file = new File(path);
                if (!file.exists())
                    continue;
                StatFs statFs = new StatFs(path);
                if (statFs.getBlockCount() * statFs.getBlockSize() == 0) {
                    //blank storage
                    continue;
                }
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isMIUI() {
        try {
            final BuildProperties prop = BuildProperties.newInstance();
            // True if any one of the three vendor properties is set. An IOException while reading
            // the properties counts as not detected.
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final IOException e) {
            return false;
        }
    }

    public static boolean isHuawei() {
        try {
            final BuildProperties prop = BuildProperties.newInstance();
            String deviceName = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            // Matches if the model or manufacturer, lowercased, contains the vendor name, or if
            // the vendor UI version property is set.
            return deviceName.toLowerCase().contains("huawei")
                    || manufacturer.toLowerCase().contains("huawei")
                    || prop.getProperty(KEY_EMUI_VERSION_CODE, null) != null;
        } catch (final IOException e) {
            return false;
        }
    }

    public static boolean isTablet(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout. LARGE and XLARGE count as a tablet; SMALL and
        // NORMAL do not.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isInternationalVersion() {
        return true;
    }

    /**
     * Returns the available system RAM in bytes as reported by ActivityManager, or -1 if the
     * lookup throws.
     */
    public static long getAvailMemory(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.availMem;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Describes this process's Java heap, for example "Total:12 MB,Free:3 MB,Max:256 MB", with
     * sizes formatted for display. Returns an empty string on any exception.
     */
    public static String getAppMemory(final Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Total:").
                    append(Formatter.formatFileSize(context, Runtime.getRuntime().totalMemory())).append(",");
            sb.append("Free:").append(Formatter.formatFileSize(context, Runtime.getRuntime().freeMemory())).append(",");
            sb.append("Max:").append(Formatter.formatFileSize(context, Runtime.getRuntime().maxMemory()));
            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Returns the per-app heap limit in megabytes. The large variant below reports the limit for
     * apps that request a large heap.
     */
    public static int getNormalMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    public static int getLargeMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getLargeMemoryClass();
    }

    /**
     * Joins the sizes as widthxheight, separated by commas, for example "640x480,1280x720". The
     * comma is added before every entry except the first.
     */
    public static StringBuilder getSupportedPreviewSizes(Camera.Parameters params) {

        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        StringBuilder sizeStr = new StringBuilder();
        for (Camera.Size size : sizes) {
            if (sizeStr.length() != 0) {
                sizeStr.append(",");
            }
            sizeStr.append(size.width).append('x').append(size.height);
        }
        return sizeStr;

    }

    /**
     * Falls back to 0 when the package lookup throws NameNotFoundException.
     */
    public static int getUid(Context context) {
        int uid = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return uid;
    }
}
