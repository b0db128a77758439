/*
 * Sends each message to Android logcat and to the in-memory LogTrace buffer. Every method first
 * builds a logcat tag with setGlobalTag and writes to logcat only when isDebug is set. It then
 * passes the unprefixed tag, with the message or the throwable's stack-trace text, to
 * LogTrace.track whenever LogTrace.isTrackLog returns true. The longer-named methods only forward
 * to the short ones. All state is static flags read on every call.
 */
package com.elrerex.app.ibu.logging;

import android.util.Log;

import com.elrerex.app.ibu.log.LogTrace;

public class Logger {
    public static final boolean isDebug_license = false;
    /**
     * When set, every logcat tag is prefixed with "#-".
     */
    private static boolean useGlobalTAG = true;
    /**
     * Gates every logcat write in this class; it starts false, so logcat output stays off until a
     * caller sets it.
     */
    public static boolean isDebug = false;
    public static boolean isDebug_lock = true;
    public static boolean isRunningTest = false;

    public Logger() {
    }

    public static void d(String tag, String msg) {
        String logTag = setGlobalTag(tag);
        if (isDebug) {
            android.util.Log.d(logTag, msg);
        }
        if (LogTrace.isTrackLog()) {
            LogTrace.track(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        String logTag = setGlobalTag(tag);
        if (isDebug) {
            android.util.Log.w(logTag, msg);
        }
        if (LogTrace.isTrackLog()) {
            LogTrace.track(tag, msg);
        }
    }

    public static void w(String tag, Throwable tr) {
        String logTag = setGlobalTag(tag);
        if (isDebug) {
            android.util.Log.w(logTag, tr);
        }
        if (LogTrace.isTrackLog()) {
            LogTrace.track(tag, Log.getStackTraceString(tr));
        }
    }

    public static void e(String tag, String msg) {
        String logTag = setGlobalTag(tag);
        if (isDebug) {
            android.util.Log.e(logTag, msg);
        }
        if (LogTrace.isTrackLog()) {
            LogTrace.track(tag, msg);
        }
    }

    public static void e(String tag, Throwable tr) {
        String logTag = setGlobalTag(tag);
        if (isDebug) {
            // The message argument here is the bare tag, or an empty string when useGlobalTAG is
            // off; the throwable carries the real content.
            android.util.Log.e(logTag, useGlobalTAG ? tag : "", tr);
        }
        if (LogTrace.isTrackLog()) {
            LogTrace.track(tag, Log.getStackTraceString(tr));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        String logTag = setGlobalTag(tag);
        if (isDebug) {
            android.util.Log.e(logTag, msg, tr);
        }
        if (LogTrace.isTrackLog()) {
            // As in the other methods, both lines are stored under the bare tag.
            LogTrace.track(tag, msg);
            LogTrace.track(tag, Log.getStackTraceString(tr));
        }
    }

    public static void i(String tag, String msg) {
        String logTag = setGlobalTag(tag);
        if (isDebug) {
            android.util.Log.i(logTag, msg);
        }
        if (LogTrace.isTrackLog()) {
            LogTrace.track(tag, msg);
        }
    }

    /**
     * Unlike the other levels, verbose output goes only to logcat and never reaches the LogTrace
     * buffer.
     */
    public static void v(String tag, String msg) {
        String logTag = setGlobalTag(tag);
        if (isDebug) {
            android.util.Log.v(logTag, msg);
        }
    }

    // The forms the newer classes call, forwarding to the ones above.
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    /**
     * With useGlobalTAG on, the tag "Ad" becomes "#-Ad"; a null tag becomes "#-null" through
     * string concatenation.
     */
    public static String setGlobalTag(String tag) {
        if (useGlobalTAG) {
            tag = "#-" + tag;
        }
        return tag;
    }
}
