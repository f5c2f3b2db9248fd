// Stand-in for Aliyun push's vendor-channel popup (com.alibaba.sdk.android.push.AndroidPopupActivity).
// Opened from a system notification, it hands the intent's "title", "summary" and every other string
// extra (as the extra map) to onSysNoticeOpened, as the SDK does.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!"title".equals(key) && !"summary".equals(key) && extras.get(key) instanceof String) {
                extraMap.put(key, extras.getString(key));
            }
        }
        onSysNoticeOpened(extras.getString("title"), extras.getString("summary"), extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
