/*
 * String helpers for image URLs. They append fixed imageView options, add one query parameter, and
 * split an &-separated parameter string into a JSONObject.
 */
package cn.com.fenrovex.darwin.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class UrlUtils {
    public static String replaceStripAndType(String img_path) {
        if (img_path == null) {
            return null;
        } else {
            // "a.jpg" becomes "a.jpg?imageView&stripmeta=0&type=jpg". Paths containing "watermark"
            // get the same options joined with "|" instead of "?".
            if (img_path.contains("watermark")) {
                return img_path + "|imageView&stripmeta=0&type=jpg";
            } else {
                return img_path + "?imageView&stripmeta=0&type=jpg";
            }
        }
    }

    private static String appendParam(String url, String param, String value) {
        // The value is not encoded, so ("a?x=1", "w", "2") gives "a?x=1&w=2".
        return url.contains("?") ? url + "&" + param + "=" + value : url + "?" + param + "=" + value;
    }

    public static JSONObject parseParams(String url) {
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(url)) {
                // Nothing strips a leading "path?", so "a?x=1&y=" yields the key "a?x". Each value
                // is split at the first "=".
                String[] split = url.split("&");
                for (String piece : split) {
                    int index = piece.indexOf("=");
                    if (index == -1) {
                        // In org.json, put with a null value removes the key, so bare and
                        // empty-valued pieces end up absent. Later duplicate keys overwrite
                        // earlier ones.
                        params.put(piece, null);
                    } else {
                        String key = piece.substring(0, index);
                        String value = (index == piece.length() - 1) ? null : piece.substring(index + 1, piece.length());
                        params.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
        }

        return params;
    }
}
