package com.taltavik.athome.avs.otg.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.taltavik.athome.avs.otg.common.Constants;
import com.taltavik.athome.avs.otg.common.WebConstants;

import java.io.File;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers: device and app facts, version numbers, files.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /** What Android reports when the MAC address is hidden from apps. */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    public static String convertByteToString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Deletes a folder with everything in it.
     */
    public static boolean deleteDir(String path) {
        return FileUtils.deleteDirectory(path);
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" when there is none.
     */
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Address of the upgrade check: v = version name, lan = language value, app = the software
     * product number, cid = the camera id.
     */
    public static String getCheckUpgradeVersionUrl(Context context, String cid) {
        return MessageFormat.format(WebConstants.UPDATE_CHECK_VERSION, getVersionName(context),
                String.valueOf(getLanguageValue()), String.valueOf(Constants.ANDROID_AVS_PHONE_SOFTWARE_NUMBER),
                cid == null ? "" : cid);
    }

    /**
     * Name of the app's folder inside its external files directory.
     */
    public static String getDir(Context context) {
        return "AVS_" + context.getPackageName();
    }

    /**
     * Language code sent to the web services: 1 Chinese, 2 any other language.
     */
    public static int getLanguageValue() {
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? 1 : 2;
    }

    /**
     * Language of the app's current configuration, e.g. "en" or "zh".
     */
    public static String getLocalLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The Wi-Fi MAC address, or 02:00:00:00:00:00 when the system does not tell it.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length == 6) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.w(TAG, "getMacAddress: " + e);
        }
        return UNKNOWN_MAC;
    }

    public static int getPixelsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The app's version name, or "" if unknown.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A version name as a number that keeps version order: major * 1000000 + minor * 1000 +
     * patch, so "1.2.10" (1002010) is above "1.2.9" (1002009). Non-digits in a part are ignored.
     */
    public static int getVersionNum(String version) {
        if (version == null) {
            return 0;
        }
        String[] parts = version.trim().split(Pattern.quote(Constants.VERSION_NAME_SEPARATOR));
        int num = 0;
        for (int i = 0; i < 3; i++) {
            int part = 0;
            if (i < parts.length) {
                String digits = parts[i].replaceAll("\\D", "");
                if (!digits.isEmpty()) {
                    part = digits.length() > 9 ? 999 : Math.min(Integer.parseInt(digits), 999);
                }
            }
            num = num * 1000 + part;
        }
        return num;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Offers a file to other apps (share chooser) through the app's FileProvider.
     */
    public static void sendFileByOtherApp(Context context, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendFileByOtherApp: " + e);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
