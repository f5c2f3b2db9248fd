package cn.com.fenrovex.darwin.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;

/**
 * The built-in default of each config key (res/raw/default_config.json), read when the stored
 * value is empty. "${url_head}" in a default is replaced with the stored url_head, so default
 * page URLs follow the configured server.
 */
public class DefaultConfigUtils {
    private static JSONObject config;

    /**
     * Returns the default for key, or null when there is none.
     */
    public static String readKey(Context context, String key) {
        try {
            if (config == null) {
                config = new JSONObject(readRaw(context, R.raw.default_config));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
        String value = config.optString(key, null);
        if (value != null && value.contains("${url_head}")) {
            String urlHead = new UserDAO(context).readKey(context.getString(R.string.url_head));
            value = value.replace("${url_head}", urlHead == null ? "" : urlHead);
        }
        return value;
    }

    private static String readRaw(Context context, int id) throws IOException {
        InputStream in = context.getResources().openRawResource(id);
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
