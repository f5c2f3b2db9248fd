// Stand-in for the NetEase push client's event (com.netease.pushservice.event.Event). The handlers
// read nothing from it.
package com.netease.pushservice.event;

public class Event {
}
