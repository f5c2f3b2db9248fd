// Stand-in for the NetEase push client's reply receiver (com.netease.pushservice.receiver.SystemMessageReceiver).
// A broadcast from the push service names the event in the extra "type" and, for a reply to a
// request, the request's id in "id". The receiver hands the broadcasts meant for it (its service
// event type, or its request id) to its handler.
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

public class SystemMessageReceiver extends BroadcastReceiver {
    private EventHandler handler;
    private String id;
    private String type;

    public void setHandler(EventHandler handler) {
        this.handler = handler;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String eventType = intent.getStringExtra("type");
        boolean mine = id != null ? id.equals(intent.getStringExtra("id")) : type != null && type.equals(eventType);
        if (!mine || handler == null || eventType == null) {
            return;
        }
        handler.processEvent(new Event());
    }
}
