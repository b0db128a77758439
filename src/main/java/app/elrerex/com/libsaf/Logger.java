/*
 * Routes log calls to Android logcat when logEnabled is set. Debug, warn and error calls also go
 * to the in-memory LogBuffer, while verbose goes to logcat only.
 */
package app.elrerex.com.libsaf;

import android.util.Log;

public class Logger {
    public static boolean logEnabled;
    private static boolean tagPrefixed = true;

    public static void debug(String tag, String msg) {
        String prefixedTag = prefixTag(tag);
        if (logEnabled) {
            Log.d(prefixedTag, msg);
        }

        if (LogBuffer.isEnabled()) {
            LogBuffer.append(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        String prefixedTag = prefixTag(tag);
        if (logEnabled) {
            Log.w(prefixedTag, msg);
        }

        if (LogBuffer.isEnabled()) {
            LogBuffer.append(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        String prefixedTag = prefixTag(tag);
        if (logEnabled) {
            Log.e(prefixedTag, msg, e);
        }

        // The message entry is stored under the prefixed tag, and the stack trace, rendered as
        // text, is stored under the plain tag.
        if (LogBuffer.isEnabled()) {
            LogBuffer.append(prefixedTag, msg);
            LogBuffer.append(tag, Log.getStackTraceString(e));
        }
    }

    public static void verbose(String tag, String msg) {
        String prefixedTag = prefixTag(tag);
        if (logEnabled) {
            Log.v(prefixedTag, msg);
        }
    }

    /**
     * Adds "#-" in front of the tag while tagPrefixed is true, so "LibSAF" becomes "#-LibSAF" in
     * logcat.
     */
    public static String prefixTag(String tag) {
        return tagPrefixed ? "#-" + tag : tag;
    }
}
