// Stand-in for the missing logger of the Quarorix SDK (com.quarorix.sdk.util.SDKLogger): android.util.Log.
package com.quarorix.sdk.util;

import android.util.Log;

public class SDKLogger {
    private static final String TAG = "QuarorixSDK";

    public static void i(Class<?> cls, String msg) {
        Log.i(TAG, cls.getSimpleName() + ": " + msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(TAG, cls.getSimpleName() + ": " + msg);
    }

    public static void e(Class<?> cls, String msg, Throwable tr) {
        Log.e(TAG, cls.getSimpleName() + ": " + msg, tr);
    }
}
