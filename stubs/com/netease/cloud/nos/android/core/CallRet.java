// Stand-in for NetEase NOS for Android's upload result (com.netease.cloud.nos.android.core.CallRet):
// the HTTP-like code, the stored object's key on success, the error on failure.
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final int httpCode;
    private final String callbackRetMsg;
    private final Exception exception;

    CallRet(int httpCode, String callbackRetMsg, Exception exception) {
        this.httpCode = httpCode;
        this.callbackRetMsg = callbackRetMsg;
        this.exception = exception;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getCallbackRetMsg() {
        return callbackRetMsg;
    }

    public Exception getException() {
        return exception;
    }
}
