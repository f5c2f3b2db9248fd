/*
 * Downloads one file over HTTP on a background thread into the patch directory, publishing percent
 * progress as it goes, then checks its MD5 on the main thread and, if it matches, hands it to
 * HotUpdateHelper for a BsPatch merge. The saved name equals
 * HotUpdateHelper.ALL_PATCH_NAME_FEMALE, which both diffPatch and allPatch pass as the patch file.
 * Callers must execute it with five strings in order: url, expected MD5, nv, nvmd5 and a numeric
 * code. Code 21 selects the diff merge and 22 the full merge. On merge success the new version
 * strings are stored under "cv" and "cvmd5".
 */
package cn.com.fenrovex.darwin.utils.hotutils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.fenrovex.darwin.application.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.ele.patch.BsPatch;

public class HotFileDownloadTask extends AsyncTask<String, Integer, File> {

    private static final String TAG = HotFileDownloadTask.class.getSimpleName();
    /**
     * Read once, when the task object is constructed, so HotUpdateHelper and MyApplication.context
     * must already be set up.
     */
    private String patchPath = HotUpdateHelper.instance.getH5_FOR_PATCH_PATH();
    private Context context = MyApplication.context;
    /**
     * Version name and MD5 from params[2] and params[3]; saved to preferences only after a
     * successful merge and unzip.
     */
    private String nv;
    private String nvmd5;
    /**
     * Parsed from params[4]. Only 21 and 22 lead to a merge; any other value leaves the verified
     * file in place with nothing done.
     */
    private int code;

    /**
     * Expected MD5 from params[1], compared in onPostExecute against the hex digest of the
     * downloaded file.
     */
    private String currentMd5;

    @Override
    protected File doInBackground(String[] params) {

        File downloadedFile = null;

        try {
            String url = params[0];
            currentMd5 = params[1];
            nv = params[2];
            nvmd5 = params[3];
            // A non-numeric fifth parameter throws here and falls into the catch below, so the
            // task returns null.
            code = Integer.parseInt(params[4]);

            URL requestUrl = null;

            requestUrl = new URL(url);
            HttpURLConnection connection = null;

            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(5000);


            int length = connection.getContentLength();

            //创建目录
            File mediaStorageDir = new File(patchPath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            // Any earlier file with this name is overwritten, because FileOutputStream truncates
            // it on open.
            downloadedFile = new File(patchPath, "00000000000000.data");
            FileOutputStream fos = new FileOutputStream(downloadedFile);
            BufferedInputStream bis = null;
            try {
            bis = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[5 * 1024];
            int downLoadZise = 0;
            int progress = 0;
            while (true) {
                int read = bis.read(buffer);
                if (read == -1) {//读取完毕，跳出循环
                    break;
                }
                fos.write(buffer, 0, read);//写到本地文件
                downLoadZise += read;
                // Percent of the Content-Length reported by the server. For example, with length
                // 10240, after two 5 KB reads downLoadZise is 10240 and progress is 100.
                progress = (int) ((double) downLoadZise / length * 100);
                publishProgress(progress);
            }

            } finally {
                // The nested finally closes the input stream even if closing the output stream
                // throws.
                try {
                    fos.close();
                } finally {
                    if (bis != null) {
                        bis.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "in background ",e);
            // Any failure in connecting, writing or parsing makes the result null, which
            // onPostExecute treats as nothing downloaded.
            downloadedFile = null;
        }

        return downloadedFile;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        if (file != null) {//下载完成

            // getFileMD5 returns lowercase, zero-padded hex, so the expected value has to use the
            // same form to match.
            if (!currentMd5.equals(HotUpdateHelper.instance.getFileMD5(file))) {
                // A mismatched download is deleted and no merge is started.
                file.delete();

            } else {
                if (code == 21){   //差量更新
                    mixDiffHotPatch();

                }else if (code == 22){   //全量更新
                    mixAllHotPatch();
                }
            }
        }
    }

    private void mixAllHotPatch(){
        // allPatch merges forPatch/all.zip with the downloaded file into forKeep/deployNew.zip;
        // newPath in the callback is that output.
        HotUpdateHelper.instance.allPatch(new BsPatch.BsPatchListener() {
            @Override
            public void onSuccess(String oldPath, String newPath, String patchPath) {
                //删除原版本已加载的路径
                if (new File(HotUpdateHelper.instance.getH5CurrentLoadPath(context).toString()).exists()) {
                    new File(HotUpdateHelper.instance.getH5CurrentLoadPath(context).toString()).delete();
                }

                // Replaces forKeep/deploy.zip with the merged output. unzipDeploy always reads
                // deploy.zip, so the rename must succeed before unzipping.
                boolean renameDeploySuccess = HotUpdateHelper.instance.renameDeployZip(HotUpdateHelper.instance.getH5_FOR_KEEP_PATH() + "deploy.zip", newPath);
                if (renameDeploySuccess){//重命名deployNew.zip 为 deploy.zip
                    // Extracts into whichever of forLoad and forLoadBro is not the current load
                    // path, then switches the saved load path to it.
                    boolean unzipSuccess = HotUpdateHelper.instance.unzipDeploy(context);
                    if(unzipSuccess) {//解压
                        SharedPreferencesUtils.setParam(context, "cv", nv);
                        SharedPreferencesUtils.setParam(context, "cvmd5", nvmd5);
                    }
                }
            }

            @Override
            public void onFail(String oldPath, String newPath, String patchPath, Exception e) {

            }
        });
    }

    /**
     * 差量合并
     */
    private void mixDiffHotPatch(){
        try {
            // diffPatch applies the downloaded file to the kept forKeep/deploy.zip, producing
            // forKeep/deployNew.zip.
            HotUpdateHelper.instance.diffPatch(new BsPatch.BsPatchListener() {
                @Override
                public void onSuccess(String oldPath, String newPath, String patchPath) {
                    //删除原版本已加载的路径
                    if (new File(HotUpdateHelper.instance.getH5CurrentLoadPath(context).toString()).exists()) {
                        new File(HotUpdateHelper.instance.getH5CurrentLoadPath(context).toString()).delete();
                    }

                    boolean renameDeploySuccess = HotUpdateHelper.instance.renameDeployZip(HotUpdateHelper.instance.getH5_FOR_KEEP_PATH() + "deploy.zip", newPath);
                    if (renameDeploySuccess){//重命名deployNew.zip 为 deploy.zip
                        boolean unzipSuccess = HotUpdateHelper.instance.unzipDeploy(context);
                        if(unzipSuccess) {//解压
                            //解压成功 需要更新已经保存的版本信息。
                            SharedPreferencesUtils.setParam(context, "cv", nv);
                            SharedPreferencesUtils.setParam(context, "cvmd5", nvmd5);
                        }
                    }
                }

                @Override
                public void onFail(String oldPath, String newPath, String patchPath, Exception e) {
                    // Failures are only logged; the stored version stays as it was, and the
                    // previous deploy.zip and load path remain in use.
                    Log.d(TAG,e.toString());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
