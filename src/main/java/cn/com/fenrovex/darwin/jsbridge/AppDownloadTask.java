package cn.com.fenrovex.darwin.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The page's downloadApp: downloads the APK at the given URL into the app's cache, showing its
 * progress, then hands the file to the package installer.
 */
public class AppDownloadTask extends AsyncTask<String, Integer, File> {

    private static final String TAG = AppDownloadTask.class.getSimpleName();
    private Activity activity;
    private SweetAlertDialog progressDialog;

    public AppDownloadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("0%");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(String... params) {
        File apkFile = new File(activity.getExternalCacheDir(), "download.apk");
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(5000);
            int length = connection.getContentLength();
            fos = new FileOutputStream(apkFile);
            bis = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[5 * 1024];
            int downloaded = 0;
            int read;
            while ((read = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
                downloaded += read;
                if (length > 0) {
                    publishProgress((int) ((double) downloaded / length * 100));
                }
            }
            fos.close();
            bis.close();
        } catch (Exception e) {
            Log.e(TAG, "download failed", e);
            apkFile = null;
        } finally {
            closeQuietly(fos);
            closeQuietly(bis);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return apkFile;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setTitleText(values[0] + "%");
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            progressDialog.setTitleText("下载失败");
            progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            return;
        }
        progressDialog.dismiss();
        // A file:// uri, as the camera span hands out: the VM policy that forbids it is relaxed
        // first.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
