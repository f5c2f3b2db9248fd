// Stand-in for the NetEase push client's shared property files (com.netease.pushservice.utils.FileUtil):
// a properties file per name under the external storage folder netease_push.
package com.netease.pushservice.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class FileUtil {
    private static final String LOGTAG = LogUtil.makeLogTag(FileUtil.class);

    public static void writeProperty(String fileName, String key, String value) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "netease_push"), fileName);
        Properties properties = new Properties();
        try {
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } else {
                file.getParentFile().mkdirs();
            }
            properties.setProperty(key, value);
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "write property failed: " + file, e);
        }
    }
}
