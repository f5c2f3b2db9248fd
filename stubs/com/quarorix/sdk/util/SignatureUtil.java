// Stand-in for the missing signature helper of the Quarorix SDK (com.quarorix.sdk.util.SignatureUtil):
// the MD5 of a package's first signing certificate, in lower-case hex; null when it cannot be read.
package com.quarorix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class SignatureUtil {

    public static String getSign(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            SDKLogger.e(SignatureUtil.class, "getSign failed for " + pkg, e);
            return null;
        }
    }
}
