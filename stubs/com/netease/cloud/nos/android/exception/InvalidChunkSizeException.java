// Stand-in for NetEase NOS for Android's chunk-size error (com.netease.cloud.nos.android.exception.InvalidChunkSizeException).
package com.netease.cloud.nos.android.exception;

public class InvalidChunkSizeException extends Exception {
    public InvalidChunkSizeException(String message) {
        super(message);
    }
}
