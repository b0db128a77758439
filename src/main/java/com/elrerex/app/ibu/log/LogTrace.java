package com.elrerex.app.ibu.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * In-memory trace of recent log lines, kept in one static list shared by every thread and every
 * caller.
 */
public class LogTrace {

    private static final String TAG = "LOG_TRACE";
    /**
     * Length of Log Buffer: once it holds more than 500 items, the oldest 100 are dropped.
     */
    private static final int LOG_LENGTH = 500;
    /**
     * Synchronized wrapper so that single add, remove and toArray calls from different threads do
     * not interleave.
     */
    private static List<String> sLogsRef = Collections.synchronizedList(new ArrayList<String>());
    //
    // Whether or not to track logs: 0 = read from preferences, 1 = on, 2 = off.
    public static int IS_TRACK_LOG = 1;
    public static boolean enabled_in_preference = false;
    private static File LOG_DIR = new File(Environment.getExternalStorageDirectory(), ".pg_log");

    public static void setup(Context ctx) {
        if (IS_TRACK_LOG == 0) {
            boolean trackInPref = ctx.getSharedPreferences("preference", Context.MODE_PRIVATE)
                    .getBoolean("log_trace",
                            false);
            // Only the unresolved value 0 reads preferences, so an explicit 1 or 2 set earlier is
            // kept.
            IS_TRACK_LOG = trackInPref ? 1 : 2;
        }
        enabled_in_preference = (IS_TRACK_LOG == 1);
    }

    /**
     * Always returns true, so Logger records into the buffer whatever IS_TRACK_LOG holds.
     */
    public static boolean isTrackLog() {
        return true;
    }

    /**
     * The preference is committed synchronously before the flag flips, so a later setup() reads
     * the same value.
     */
    public static void startTrack(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("log_trace", true);
        editor.commit();
        onTrackStart();
    }

    public static void onTrackStart() {
        IS_TRACK_LOG = 1;
    }

    public static void stopTrack(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("log_trace", false);
        editor.commit();
        onTrackStop();
    }

    public static void onTrackStop() {
        IS_TRACK_LOG = 2;
    }

    public static synchronized void track(String logTag, String log) {
        if (skipTags(logTag)) {
            return;
        }
        // The check runs before the add: the list grows to 501, drops to 401, then this call adds
        // one, giving 402. Calls run one at a time, so two can't both drop 100 lines.
        if (sLogsRef.size() > LOG_LENGTH) {
            //delete old 100 logs.
            for (int k = 0; k < 100; k++) {
                sLogsRef.remove(0);
            }
        }
        sLogsRef.add(logTag + "> " + log);
    }

    private static boolean skipTags(String tag) {
        return false;
    }

    /**
     * Get the tracked logs in string format. Each log item is followed by
     * a '|'.
     */
    public static String getTrackLog() {
        // Works on a toArray snapshot, so lines added during the loop are not included.
        StringBuffer sb = new StringBuffer();
        String[] logLines = logs();
        for (String logLine : logLines) {
            sb.append(logLine).append("|");
        }
        return sb.toString();
    }

    /**
     * Get the cached logs, as string array.
     */
    private static String[] logs() {
        return sLogsRef.toArray(new String[] {});
    }

    /**
     * Lowercase hh gives a 12-hour clock with no AM/PM marker.
     */
    private static String getFormatedTime() {
        // format current time
        return DateFormat.format("yyyy-MM-dd_hh.mm.ss-", new java.util.Date()).toString();
    }

}
