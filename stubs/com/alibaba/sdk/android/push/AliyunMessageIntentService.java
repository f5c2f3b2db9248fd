// Stand-in for Aliyun push's message service (com.alibaba.sdk.android.push.AliyunMessageIntentService).
// No push channel runs here; whoever delivers a push starts the service with one of these actions
// and string extras, and it hands them to the callbacks as the SDK does:
//   com.alibaba.sdk.android.push.RECEIVE: "title" and "content" (a message, to onMessage), or
//       "title", "summary" and "extraMap" (JSON object of strings; a notification, to onNotification)
//   com.alibaba.push2.action.NOTIFICATION_OPENED: "title", "summary", "extraMap" (JSON text)
//   com.alibaba.push2.action.NOTIFICATION_REMOVED: "messageId"
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        switch (intent.getAction()) {
            case "com.alibaba.sdk.android.push.RECEIVE":
                if (intent.hasExtra("content")) {
                    CPushMessage message = new CPushMessage();
                    message.setTitle(title);
                    message.setContent(intent.getStringExtra("content"));
                    onMessage(this, message);
                } else {
                    onNotification(this, title, summary, toMap(extraMap));
                }
                break;
            case "com.alibaba.push2.action.NOTIFICATION_OPENED":
                onNotificationOpened(this, title, summary, extraMap);
                break;
            case "com.alibaba.push2.action.NOTIFICATION_REMOVED":
                onNotificationRemoved(this, intent.getStringExtra("messageId"));
                break;
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);
}
