// Stand-in for the NetEase push client's event callback (com.netease.pushservice.event.EventHandler).
package com.netease.pushservice.event;

public interface EventHandler {
    void processEvent(Event event);
}
