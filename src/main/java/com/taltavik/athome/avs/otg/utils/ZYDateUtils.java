package com.taltavik.athome.avs.otg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps used in media file names. The list adapters parse getTime() names back with
 * "yyyyMMddHHmmss".
 */
public class ZYDateUtils {

    /**
     * Current time as yyyyMMddHHmmss, e.g. "20240131235959".
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Current day as yyyyMMdd, e.g. "20240131".
     */
    public static String getDay() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
