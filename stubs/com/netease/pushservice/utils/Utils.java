// Stand-in for the NetEase push client's helpers (com.netease.pushservice.utils.Utils). The push
// service is looked up through the package manager: version n answers the action
// "netease.pomelo.push.canon.messageservice_V<n>"; no such service means version 0 and no package.
package com.netease.pushservice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Utils {
    private static final String SERVICE_ACTION = "netease.pomelo.push.canon.messageservice_V";

    public static void processEvent(Map<Context, List<EventHandler>> handlers, EventType type) {
        Event event = new Event();
        for (List<EventHandler> list : handlers.values()) {
            for (EventHandler handler : list) {
                handler.processEvent(event);
            }
        }
    }

    public static void addEvent(Map<Context, List<EventHandler>> handlers, Context context, EventHandler handler) {
        List<EventHandler> list = handlers.get(context);
        if (list == null) {
            list = new ArrayList<EventHandler>();
            handlers.put(context, list);
        }
        list.add(handler);
    }

    public static int getServiceVersion(Context context) {
        int version = 0;
        while (findService(context, version + 1) != null) {
            version++;
        }
        return version;
    }

    public static String getPackageName(Context context) {
        ResolveInfo info = findService(context, getServiceVersion(context));
        return info == null ? null : info.serviceInfo.packageName;
    }

    public static String generateMsgId(MessageType type) {
        return type.name() + "_" + UUID.randomUUID();
    }

    private static ResolveInfo findService(Context context, int version) {
        if (version < 1) {
            return null;
        }
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(SERVICE_ACTION + version), 0);
        return services == null || services.isEmpty() ? null : services.get(0);
    }
}
