// Stand-in for Baidu Mobile Stats (com.baidu.mobstat.StatService): nothing is sent; page views go
// to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start: " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end: " + pageName);
    }

    public static void setDebugOn(boolean debugOn) {
    }
}
