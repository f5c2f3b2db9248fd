// Stand-in for NetEase NOS for Android's upload settings (com.netease.cloud.nos.android.core.AcceleratorConf).
// The local store uses the chunk size (the unit of progress reports); the network settings only
// have to be positive.
package com.netease.cloud.nos.android.core;

import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

public class AcceleratorConf {
    int chunkSize = 128 * 1024;

    public void setChunkSize(int chunkSize) throws InvalidChunkSizeException {
        if (chunkSize <= 0) {
            throw new InvalidChunkSizeException("chunk size must be positive: " + chunkSize);
        }
        this.chunkSize = chunkSize;
    }

    public void setChunkRetryCount(int count) throws InvalidParameterException {
        checkPositive("chunk retry count", count);
    }

    public void setConnectionTimeout(int millis) throws InvalidParameterException {
        checkPositive("connection timeout", millis);
    }

    public void setSoTimeout(int millis) throws InvalidParameterException {
        checkPositive("socket timeout", millis);
    }

    public void setRefreshInterval(long millis) throws InvalidParameterException {
        checkPositive("refresh interval", millis);
    }

    public void setMonitorInterval(long millis) throws InvalidParameterException {
        checkPositive("monitor interval", millis);
    }

    private static void checkPositive(String name, long value) throws InvalidParameterException {
        if (value <= 0) {
            throw new InvalidParameterException(name + " must be positive: " + value);
        }
    }
}
