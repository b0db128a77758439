/*
 * Keeps recent log lines in memory as "tag> msg" strings in a synchronized list that Logger
 * appends to.
 */
package app.elrerex.com.libsaf;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogBuffer {
    private static List<String> entries = Collections.synchronizedList(new ArrayList<>());
    public static boolean enabled = false;

    private static File logFile;
    static {
        logFile = new File(Environment.getExternalStorageDirectory(), ".pg_log");
    }

    public static int logLevel = 1;

    public static void append(String tag, String msg) {
        if (isIgnored(tag)) return;

        // Once more than 500 entries are held, the oldest 100 are dropped first: at 501 entries
        // the list falls to 401 and holds 402 after the add.
        if (entries.size() > 500) {
            for (int i = 0; i < 100; i++) {
                entries.remove(0);
            }
        }

        entries.add(tag + "> " + msg);
    }

    private static boolean isIgnored(String tag) {
        return false;
    }

    public static boolean isEnabled() {
        return true;
    }
}
