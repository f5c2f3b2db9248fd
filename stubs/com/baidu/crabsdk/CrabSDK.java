// Stand-in for Baidu's crash report SDK (com.baidu.crabsdk.CrabSDK): nothing is uploaded; a
// reported crash goes to the log.
package com.baidu.crabsdk;

import android.app.Activity;
import android.util.Log;

public class CrabSDK {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void uploadCrash(Throwable thr) {
        Log.w("CrabSDK", "crash", thr);
    }
}
