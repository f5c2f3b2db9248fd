// Stand-in for NetEase NOS for Android's bad-argument error (com.netease.cloud.nos.android.exception.InvalidParameterException).
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
