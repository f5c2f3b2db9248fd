package cn.com.fenrovex.darwin.utils.hotutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps string values in its own SharedPreferences file.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static void setParam(Context context, String key, Object object) {
        getPreferences(context).edit().putString(key, String.valueOf(object)).apply();
    }

    /**
     * Returns the stored value, or defaultObject when the key is absent.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        return getPreferences(context).getString(key, (String) defaultObject);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
