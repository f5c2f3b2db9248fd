// Stand-in for KLog (com.socks.library.KLog): writes through android.util.Log. The objects given
// after the tag are joined with spaces; a Throwable is written with its stack trace.
package com.socks.library;

import android.util.Log;

public class KLog {
    private static final String DEFAULT_TAG = "KLog";

    public static void d(String tag, Object... objects) {
        Log.d(tag, text(objects));
    }

    public static void i(String tag, Object... objects) {
        Log.i(tag, text(objects));
    }

    public static void e(Object msg) {
        Log.e(DEFAULT_TAG, text(msg));
    }

    public static void e(String tag, Object... objects) {
        Log.e(tag, text(objects));
    }

    private static String text(Object... objects) {
        StringBuilder text = new StringBuilder();
        for (Object object : objects) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(object instanceof Throwable ? Log.getStackTraceString((Throwable) object) : String.valueOf(object));
        }
        return text.toString();
    }
}
