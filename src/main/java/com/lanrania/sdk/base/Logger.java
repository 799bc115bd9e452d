package com.lanrania.sdk.base;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log for the SDK's own log lines. A null message (an exception
 * without one) is logged as the text null.
 */
public final class Logger {

    private Logger() {}

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
