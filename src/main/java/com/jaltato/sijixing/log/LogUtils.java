package com.jaltato.sijixing.log;

import android.content.Context;
import android.util.Log;

/**
 * The app's log, written to logcat. i (information and errors) is always written; d (debug) and
 * o (traces) only after the hidden switch has called openLog, which lasts until the process ends.
 */
public class LogUtils {
    public static boolean isLogOpen = false;

    public static void openLog(Context context) {
        isLogOpen = true;
        Log.i("LogUtils", "log opened");
    }

    public static void d(String tag, String msg) {
        if (isLogOpen) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void o(String tag, String msg) {
        if (isLogOpen) {
            Log.v(tag, msg);
        }
    }
}
