/*
 * Reads and writes the app's boolean, int and string settings in one private SharedPreferences
 * file. Each put uses commit(), which writes synchronously, so the value is on disk before the
 * method returns. Every call looks the file up again, so any Context of the app sees the same
 * values.
 */
package com.taltavik.athome.avs.otg.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.athome.avs.otg.common.Constants;

/**
 * The app's settings, all kept in one preferences file (Constants.SHARED_PREFERENCES_NAME).
 */
public class PrefUtils {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // An unset key reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // Like the other puts, it commits synchronously on the calling thread.
        getPrefs(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns "" when the key is not set.
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }
}
