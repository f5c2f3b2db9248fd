// Stand-in for eleme's bspatch (me.ele.patch.BsPatch), applying the patch with the Java bsdiff
// io.sigpipe:jbsdiff. workAsync builds newPath from oldPath and patchPath on a worker thread and
// reports to the listener on the main thread.
package me.ele.patch;

import android.os.Handler;
import android.os.Looper;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSource;
import okio.Okio;

public class BsPatch {

    public interface BsPatchListener {
        void onSuccess(String oldPath, String newPath, String patchPath);

        void onFail(String oldPath, String newPath, String patchPath, Exception e);
    }

    public static void workAsync(final String oldPath, final String newPath, final String patchPath,
                                 final BsPatchListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    byte[] old = read(oldPath);
                    byte[] patch = read(patchPath);
                    OutputStream out = new FileOutputStream(newPath);
                    try {
                        Patch.patch(old, patch, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    failure = e;
                }
                if (listener == null) {
                    return;
                }
                final Exception error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            listener.onSuccess(oldPath, newPath, patchPath);
                        } else {
                            listener.onFail(oldPath, newPath, patchPath, error);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] read(String path) throws IOException {
        BufferedSource source = Okio.buffer(Okio.source(new File(path)));
        try {
            return source.readByteArray();
        } finally {
            source.close();
        }
    }
}
