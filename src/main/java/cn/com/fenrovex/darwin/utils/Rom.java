package cn.com.fenrovex.darwin.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class Rom {
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";

    /**
     * The EMUI version (e.g. "EmotionUI_5.1") on Huawei ROMs, otherwise the build's display id.
     */
    public static String getVersion() {
        String version = getProp(KEY_VERSION_EMUI);
        return TextUtils.isEmpty(version) ? Build.DISPLAY : version;
    }

    private static String getProp(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
