// Stand-in for Tencent Bugly's crash report (com.tencent.bugly.crashreport.CrashReport): nothing is
// uploaded; a reported exception goes to the log.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {
    public static void postCatchedException(Throwable thr) {
        Log.w("CrashReport", "caught exception", thr);
    }
}
