/*
 * Sleeps without throwing; an interrupt ends the sleep early and is swallowed, so callers simply
 * continue.
 */
package app.elrerex.com.libsaf;

public class SleepUtil {
    public static void sleep(long timeMillis) {
        try {
            Thread.sleep(timeMillis);
        } catch (InterruptedException e) {
        }
    }
}
