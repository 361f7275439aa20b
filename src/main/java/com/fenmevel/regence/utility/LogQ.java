package com.fenmevel.regence.utility;

import android.util.Log;

/**
 * The app's logging front: every screen logs through here instead of calling android.util.Log
 * directly.
 */
public class LogQ {

    private static final String DEFAULT_TAG = "Regence";

    private LogQ() {
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null" instead of failing in Log.
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    /**
     * Logs a caught exception with its stack trace.
     */
    public static void logException(Throwable throwable) {
        // Always logged under the app's tag, with the stack trace as the third argument.
        Log.e(DEFAULT_TAG, String.valueOf(throwable), throwable);
    }

    /**
     * Some callers pass an empty tag (LogQ.e("", "")); those are logged under the app's tag.
     */
    private static String tagOf(String tag) {
        return (tag == null || tag.isEmpty()) ? DEFAULT_TAG : tag;
    }
}
