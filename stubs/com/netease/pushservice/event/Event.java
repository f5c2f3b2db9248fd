// Stand-in for the NetEase push client's event (com.netease.pushservice.event.Event): its kind and
// the message the service sent with it, if any.
package com.netease.pushservice.event;

public class Event {
    public final EventType type;
    public final String message;

    public Event(EventType type, String message) {
        this.type = type;
        this.message = message;
    }
}
