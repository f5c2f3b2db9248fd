// Stand-in for the NetEase push client's request kinds (com.netease.pushservice.core.MessageType).
package com.netease.pushservice.core;

public enum MessageType {
    register, bind, cancel_bind, ordinary, reportInfo
}
