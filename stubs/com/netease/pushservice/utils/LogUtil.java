// Stand-in for the NetEase push client's logger (com.netease.pushservice.utils.LogUtil): android.util.Log
// at or above the level set (INFO until set).
package com.netease.pushservice.utils;

import android.util.Log;

public class LogUtil {
    private static int level = Log.INFO;

    public static String makeLogTag(Class<?> cls) {
        return "NeteasePush_" + cls.getSimpleName();
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}
