/*
 * Routes log messages to an installed ILogger sink when one is set, and otherwise to Android's
 * debug log only while debugEnabled is true; with neither, messages are dropped.
 */
package app.track;

import android.util.Log;

import com.apm.applog.ILogger;

public abstract class LogUtil {
    public static ILogger sink;
    public static boolean debugEnabled;
    public static int buildCode;

    static {
        // The first digit of 10890 is '1', below '4', so buildCode ends up 10890.
        if(String.valueOf(10890).charAt(0) >= '4') {
            buildCode = 10010489;
        }
        else {
            buildCode = 10890;
        }
    }

    public static void log(String message, Throwable throwable) {
        if(LogUtil.sink != null) {
            LogUtil.sink.log(message, throwable);
        }
        else if(LogUtil.debugEnabled) {
            Log.d("AppLog", message, throwable);
        }
    }

    /**
     * Logs the throwable with a fixed message through the same sink-or-debug route.
     */
    public static void logUnexpected(Throwable throwable) {
        LogUtil.log("U SHALL NOT PASS!", throwable);
    }
}
