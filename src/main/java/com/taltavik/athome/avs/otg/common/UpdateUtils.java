package com.taltavik.athome.avs.otg.common;

import android.content.Context;

import com.taltavik.athome.avs.otg.utils.CommonUtil;

import java.io.File;

/**
 * Where a downloaded upgrade APK goes.
 */
public class UpdateUtils {

    /**
     * The download folder (under the app's external files directory), ending with a separator.
     */
    public static String getApkPathDir(Context context) {
        File dir = new File(context.getExternalFilesDir(CommonUtil.getDir(context)), "apk");
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getApkDownloadName() {
        return "avs_otg_upgrade.apk";
    }
}
