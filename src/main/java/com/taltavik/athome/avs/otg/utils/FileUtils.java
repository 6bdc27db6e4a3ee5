package com.taltavik.athome.avs.otg.utils;

import android.content.Context;

import com.taltavik.athome.avs.otg.AvsApplication;

import java.io.File;

/**
 * Folders of the app's media files, all under its external files directory (no storage
 * permission needed).
 */
public class FileUtils {

    /**
     * The album folder shared by captures, records and the local video list; created if missing.
     */
    public static String getAlbumPath(Context context) {
        File dir = new File(context.getExternalFilesDir(CommonUtil.getDir(context)), "Camera");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Creates (if missing) and returns the folder at the given path under the external files
     * directory.
     */
    public static File mkdirsOnSDCard(String path) {
        File dir = new File(AvsApplication.getApp().getExternalFilesDir(null), path);
        dir.mkdirs();
        return dir;
    }

    /**
     * The video file of a recording base path: path + ".mp4", the path itself, or the first mp4
     * in it when it is a folder. "" when there is none.
     */
    public static String getVideoFilePath(String path) {
        File file = new File(path + ".mp4");
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        file = new File(path);
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && child.getName().endsWith(".mp4")) {
                    return child.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * Deletes a file or a folder with everything in it. Returns false if something stayed.
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
