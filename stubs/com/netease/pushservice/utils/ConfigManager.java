// Stand-in for the NetEase push client's settings (com.netease.pushservice.utils.ConfigManager),
// kept in the app's shared preferences. The push server's host and port are stored as
// NETEASE_HOST and NETEASE_PORT.
package com.netease.pushservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {
    private static final String NOT_EXIST = "value not exist.";

    private final SharedPreferences preferences;

    public ConfigManager(Context context) {
        preferences = context.getSharedPreferences("netease_pushservice", Context.MODE_PRIVATE);
    }

    public ConfigManager(String host, int port, Context context) {
        this(context);
        setProperty("NETEASE_HOST", host);
        setProperty("NETEASE_PORT", String.valueOf(port));
    }

    public String getProperty(String key) {
        return preferences.getString(key, NOT_EXIST);
    }

    public void setProperty(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
