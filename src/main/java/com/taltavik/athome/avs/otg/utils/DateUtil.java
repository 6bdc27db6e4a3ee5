package com.taltavik.athome.avs.otg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions.
 */
public class DateUtil {

    /**
     * Re-formats a date text from one pattern to another. Text after the parsed date (such as
     * "_capture") is ignored; text that does not parse is returned unchanged.
     */
    public static String dateString2dateString(String source, String fromPattern, String toPattern) {
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(source);
            return new SimpleDateFormat(toPattern, Locale.US).format(date);
        } catch (Exception e) {
            return source;
        }
    }
}
