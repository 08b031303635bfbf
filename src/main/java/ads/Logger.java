/*
 * Static pass-throughs to the four android.util.Log levels. Each takes a tag and a message and
 * forwards both unchanged.
 */
package ads;

import android.util.Log;

/** The ads package's log, on the platform's log. */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
