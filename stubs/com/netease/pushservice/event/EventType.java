// Stand-in for the NetEase push client's event kinds (com.netease.pushservice.event.EventType).
package com.netease.pushservice.event;

public enum EventType {
    SERVICE_BIND, SERVICE_UNBOUND, SERVICE_CONNECT, SERVICE_DISCONNECT, SERVICE_SEND_FAILED,
    SERVICE_CONNECT_FAILED, SERVICE_HEARTBEAT_FAILED, REGISTER, BIND_ACCOUNT, CANCEL_BIND_ACCOUNT,
    SEND_MESSAGE, REPORT_INFORMATION, OFFLINE_MESSAGE
}
