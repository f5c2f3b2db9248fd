// Stand-in for NetEase NOS for Android's uploader (com.netease.cloud.nos.android.core.WanAccelerator).
// The storage service is a local folder: putFileByHttp copies the file, chunk by chunk, to
// <files dir>/nos/<bucket>/<object> on a worker thread and reports to the callback on the main
// thread: the new upload context, progress per chunk, then success, or failure (without an upload
// token, or when the copy fails).
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.cloud.nos.android.exception.InvalidParameterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class WanAccelerator {
    private static AcceleratorConf conf = new AcceleratorConf();

    public static void setConf(AcceleratorConf conf) {
        WanAccelerator.conf = conf;
    }

    public static void putFileByHttp(Context context, final File file, final Object fileParam, final String uploadContext,
                                     WanNOSObject obj, final Callback callback) throws InvalidParameterException {
        if (context == null || file == null || !file.isFile() || obj == null || callback == null
                || TextUtils.isEmpty(obj.nosBucketName) || TextUtils.isEmpty(obj.nosObjectName)) {
            throw new InvalidParameterException("context, an existing file, bucket, object name and callback are required");
        }
        final String key = obj.nosObjectName;
        final boolean authorized = !TextUtils.isEmpty(obj.uploadToken);
        final File target = new File(context.getFilesDir(), "nos/" + obj.nosBucketName + "/" + key);
        final int chunkSize = conf.chunkSize;
        final Handler main = new Handler(Looper.getMainLooper());
        final String newContext = UUID.randomUUID().toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadContextCreate(fileParam, uploadContext, newContext);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!authorized) {
                    post(main, callback, false, new CallRet());
                    return;
                }
                final long total = file.length();
                try {
                    target.getParentFile().mkdirs();
                    InputStream in = new FileInputStream(file);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[chunkSize];
                        long done = 0;
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                            done += read;
                            final long current = done;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProcess(fileParam, current, total);
                                }
                            });
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    post(main, callback, true, new CallRet());
                } catch (IOException e) {
                    post(main, callback, false, new CallRet());
                }
            }
        }).start();
    }

    private static void post(Handler main, final Callback callback, final boolean success, final CallRet ret) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(ret);
                } else {
                    callback.onFailure(ret);
                }
            }
        });
    }
}
