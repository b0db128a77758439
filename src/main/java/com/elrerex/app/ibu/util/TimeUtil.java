/*
 * Date helpers built on SimpleDateFormat. format renders a date in the default locale and time
 * zone, and isInSameDate compares two day strings made by format. getOnlyyyyMMddTime drops the
 * time of day by formatting to a day string and parsing it back. getGMTFormator is the only helper
 * that returns a formatter in GMT instead of the default zone.
 */
package com.elrerex.app.ibu.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    public static final long ONE_HOUR_IN_MS = 60 * 60 * 1000L;
    /**
     * 24 × 3,600,000 = 86,400,000 ms.
     */
    public static final long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;
    /**
     * 7 × 86,400,000 = 604,800,000 ms.
     */
    public static final long ONE_WEEK_IN_MS = 7 * ONE_DAY_IN_MS;
    public static final String FORMAT_Y_M_D_H_M_S = "yyyy/MM/dd HH:mm:ss";
    /**
     * Parses in the default time zone, as format does, so the round trip in getOnlyyyyMMddTime
     * lands on local midnight.
     */
    private static SimpleDateFormat yyyyMMddFormater = new SimpleDateFormat("yyyy-MM-dd");

    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat(pattern, Locale.getDefault());
        return sf.format(date);
    }

    /**
     * Returns a formatter for the given pattern that uses the GMT time zone.
     */
    public static SimpleDateFormat getGMTFormator(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf;
    }

    /**
     * Check if date a is in the same day as date b.
     */
    public static boolean isInSameDate(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        String aformated = format(a, "yyyy-MM-dd");
        String bformated = format(b, "yyyy-MM-dd");
        // Days are compared in the default time zone, so 23:59 and 00:01 on the next day give
        // different strings and false.
        return aformated.equals(bformated);
    }

    public static Date getOnlyyyyMMddTime(Date takenDate) {
        // A time of 14:20 comes back as 00:00 of the same local day; a null date makes format
        // return null, the parse throws, and null is returned.
        String ymd = format(takenDate, "yyyy-MM-dd");
        Date date = null;
        try {
            date = yyyyMMddFormater.parse(ymd);
        } catch (Throwable e) {
        }
        return date;
    }
}
