/*
 * Manages the bundled H5 package and its hot updates in four directories under the app's files
 * dir: forLoad, forLoadBro, forKeep and forPatch. The bundled asset zip is copied and unzipped,
 * and the folder to load, always "<dir>www/", is stored in shared preferences under LOAD_PATH. An
 * update merges a patch with BsPatch into forKeep/deployNew.zip, renames it to forKeep/deploy.zip,
 * and unzips it into whichever of forLoad or forLoadBro is not current. The load path is switched
 * only after that unzip succeeds, so the two folders take turns. getFileMD5 supplies the digest
 * used to check downloads.
 */
package cn.com.fenrovex.darwin.utils.hotutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.com.fenrovex.darwin.application.MyApplication;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import me.ele.patch.BsPatch;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import timber.log.Timber;

public class HotUpdateHelper {

    /**
     * Shared instance; its path fields read MyApplication.context on creation, so that context
     * must be set before this class is first used.
     */
    public static HotUpdateHelper instance = new HotUpdateHelper();

    private static final String UUID_KEY = "deviceId";
    public static final String LOAD_PATH_KEY = "LOAD_PATH";
    public static final String H5_UNZIPPED_KEY = "h5_unzipped";
    public static final String DEPLOY_NAME = "deploy.zip";
    public static final String PATCH_NAME_FEMALE = "patch.patch.female";
    public static final String ALL_PATCH_NAME_MALE = "all.zip";       //全量包名
    public static final String ALL_PATCH_NAME_FEMALE = "00000000000000.data";    //全量差分
    public static final String DEPLOY_NEW_NAME = "deployNew.zip";

    /**
     * All path strings below end with a separator, so file names can be appended to them directly.
     */
    private String BASE_PATH = MyApplication.context.getFilesDir().getAbsolutePath();
    private String H5_FOR_LOAD_PATH = BASE_PATH + File.separator + "forLoad" + File.separator;
    private String H5_FOR_LOAD_PATH_BRO = BASE_PATH + File.separator + "forLoadBro" + File.separator;
    private String H5_FOR_KEEP_PATH = BASE_PATH + File.separator + "forKeep" + File.separator;// 更新过程中下载，新包与旧包
    /**
     * Holds downloaded patches and all.zip; merges take their inputs from here.
     */
    private String H5_FOR_PATCH_PATH = BASE_PATH + File.separator + "forPatch" + File.separator;

    public String getH5_FOR_LOAD_PATH(){
        return H5_FOR_LOAD_PATH;
    }
    public String getH5_FOR_LOAD_PATH_BRO(){
        return H5_FOR_LOAD_PATH_BRO;
    }
    public String getH5_FOR_KEEP_PATH(){
        return H5_FOR_KEEP_PATH;
    }
    public String getH5_FOR_PATCH_PATH(){
        return H5_FOR_PATCH_PATH;
    }

    /**
     * 从 assets 复制 H5 包到目录并解压
     */
    public final boolean copyAssetsH5ToDir(@NonNull String originPackageName, @NonNull String dir) {
        // Returns true only if the named asset was found, copied and unzipped; any exception is
        // printed and yields false.
        boolean isAOk = false;
        try {
            File file = new File(dir);
            // mkdir creates only the last directory level, so the parent of dir must already
            // exist.
            if (!file.isDirectory()) {
                file.mkdir();
            }
            AssetManager assetManager = MyApplication.context.getAssets();
            // Lists only the asset root, so the package must sit at the top level of assets to be
            // found.
            String[] files = assetManager.list("");
            boolean hasPackage = false;
            for (String f : files) {
                if (f.equals(originPackageName)) {
                    hasPackage = true;
                    break;
                }
            }

            if (!hasPackage) return false;

            InputStream inputStream = assetManager.open(originPackageName);
            File deployZip = saveFileFromOrigin(dir, originPackageName, inputStream);
            Timber.e("HotUpdate: deployZip: " + deployZip.length());
            // dir + originPackageName relies on dir ending with a separator to point at the copied
            // zip.
            ZipUtils.unzipFile(dir + originPackageName, dir);
            isAOk = true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAOk;

    }

    /**
     * 从 assets 复制 H5 包并解压到 forLoad，保存加载路径
     */

    public final boolean copyAssetsH5ToDirFirst(@NonNull String originPackageName, @NonNull String dir) {
        boolean isAOk = false;
        try {
            File file = new File(dir);
            if (!file.isDirectory()) {
                file.mkdir();
            }
            AssetManager assetManager = MyApplication.context.getAssets();
            String[] files = assetManager.list("");
            boolean hasPackage = false;
            for (String f : files) {
                if (f.equals(originPackageName)) {
                    hasPackage = true;
                    break;
                }
            }

            if (!hasPackage) return false;

            InputStream inputStream = assetManager.open(originPackageName);
            File deployZip = saveFileFromOrigin(dir, originPackageName, inputStream);
            Timber.e("HotUpdate: deployZip: " + deployZip.length());
            ZipUtils.unzipFile(dir + originPackageName, H5_FOR_LOAD_PATH);//最初的unzip 放到forLoad下面，而不是forLoadBro

            // Assumes the zip contains a top-level www folder, since that subfolder is what later
            // code loads.
            saveH5CurrentLoadPath(MyApplication.context,H5_FOR_LOAD_PATH + "www" + File.separator);
            isAOk = true;


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAOk;

    }


    /**
     * 删除同名旧文件后保存
     */
    private final File saveFileFromOrigin(String deployDir, String targetFileName, InputStream inputStream) throws Exception {
        // Deleting any old copy first keeps the new file from being mixed with earlier contents.
        File f = new File(deployDir, targetFileName);
        if (f.exists()) {
            f.delete();
        }
        return saveFileFromOrigin(f, inputStream);
    }

    /**
     * 将输入流写入文件，失败返回 null
     */
    private final File saveFileFromOrigin(File file, InputStream inputStream) {

        try {
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            BufferedSource source = Okio.buffer(Okio.source(inputStream));
            byte[] buffer = new byte[1024];
            int count = 0;

            // Copies in 1 KB chunks until the source reports -1; any IOException makes the method
            // return null.
            while ((count = source.read(buffer)) != -1) {
                sink.write(buffer, 0, count);
            }

            sink.flush();
            sink.close();
            source.close();
            inputStream.close();

            Timber.e("HotUpdate: saveFileFromOrigin: %s", file.length());

            return file;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    public final boolean unzipDeploy(Context context) {
        Timber.e("HotUpdate: unzipDeploy");
        boolean isUnzipSuc = false;
        try {
            //判断当前的路径使最新的话加载forLoadBro 文件夹
            if ((H5_FOR_LOAD_PATH + "www" + File.separator).equals(getH5CurrentLoadPath(context))){
                isUnzipSuc = unzipAndPutLoadPath(H5_FOR_LOAD_PATH_BRO, context);
            }else {
                isUnzipSuc = unzipAndPutLoadPath(H5_FOR_LOAD_PATH, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("HotUpdate: unzipDeploy");
        }
        return isUnzipSuc;
    }

    @Nullable
    public final Object getH5CurrentLoadPath(Context context) {

        // Returns "" when no path has been saved; the Object result is compared with or converted
        // via toString by callers.
        return SharedPreferencesUtils.getParam(context, LOAD_PATH_KEY, "");
    }

    /**
     * 保存 更新后现在最新真实的Path，用于加载
     */
    public final void saveH5CurrentLoadPath(Context context, String h5Path) {

        SharedPreferencesUtils.setParam(context, LOAD_PATH_KEY, h5Path);
    }

    /**
     * 解压 deploy.zip 到目录并保存加载路径
     */
    public final boolean unzipAndPutLoadPath(@NonNull String dir, Context context) {
        List<File> unZipFiles;
        boolean isUnzipSuc = false;
        try {
            // Clears out any earlier extraction in the target folder, then recreates the folder
            // before unzipping.
            deleteOldDeploys(dir);

            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The source is always forKeep/deploy.zip, so renameDeployZip must have put the new
            // package there first.
            unZipFiles = ZipUtils.unzipFile(H5_FOR_KEEP_PATH + HotUpdateHelper.DEPLOY_NAME, dir);
            Timber.e("HotUpdate: unzipAndPutLoadPath: " + dir);
        } catch (IOException e) {
            Log.e("倒霉的热更新：",e.getMessage());
            e.printStackTrace();
            return isUnzipSuc;
        }

        // The load path switches only when at least one entry was extracted, so an empty or failed
        // unzip keeps the previous folder in use.
        if (unZipFiles != null && unZipFiles.size() > 0) {
            isUnzipSuc = true;
            saveH5CurrentLoadPath(context,dir + "www" + File.separator);

        }
        return isUnzipSuc;
    }

    public final void deleteOldDeploys(@NonNull String dir) {
        File file = new File(dir + "www");
        if (file.exists() && file.isDirectory()) {
            // Because dir ends with a separator, the parent of dir + "www" is dir itself; for
            // forLoadBro/ the whole forLoadBro folder is deleted.
            File parent = file.getParentFile();
            FileUtils.delete(parent);
        }
    }

    //获取文件md5
    public final String getFileMD5(@NonNull File file){
        // Stays "" when the path is not a regular file or reading fails, so it never equals a real
        // 32-character digest.
        String md5Code = "";

        try{
            if (FileUtils.isFile(file)) {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                FileInputStream fis = new FileInputStream(file);
                byte[] byteBuffer = new byte[1024];
                int byteCount;
                while ((byteCount = fis.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    digester.update(byteBuffer, 0, byteCount); // MD5的计算结果会累计到digester对象中
                }

                fis.close();
                byte[] covertedCode = digester.digest();
                // Signum 1 reads the digest as unsigned. toString(16) drops leading zeros, which
                // the loop restores: a digest whose first byte is 0x0a gives 31 hex chars, and one
                // "0" is prefixed.
                BigInteger bigInt = new BigInteger(1, covertedCode);
                md5Code = bigInt.toString(16); // 16进制数字

                for (int i=0, len=32-md5Code.length(); i<len; i++) {
                    md5Code = "0" + md5Code;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return md5Code;
    }


    /**
     * 用于差分合并
     * @param listener
     */
    public final void patch(@NonNull String oldPath, @NonNull String newPath, @NonNull String patchPath, BsPatch.BsPatchListener listener) {

        // Runs the merge through BsPatch.workAsync; the result reaches the caller only through the
        // listener's onSuccess or onFail.
        BsPatch.workAsync(oldPath,newPath,patchPath,listener);

    }

    //删除旧包，重命名更新包为最新的deploy.zip
    public final boolean renameDeployZip(@NonNull final String deployZipPath, @NonNull final String newDeploy_zip_path) {

        File deployZipNew = new File(newDeploy_zip_path);
        File deployZipOld = new File(deployZipPath);

        // The old file is removed first so the rename has a free target; the result reports only
        // whether the rename worked.
        if (deployZipOld.exists() && deployZipOld.isFile()) {
            deployZipOld.delete();
        }

        boolean isOK = deployZipNew.renameTo(deployZipOld);
        Timber.e("renameDeployZip/renameResult: " + isOK + ", \nmd5Old: " + getFileMD5(deployZipOld) + ", \noldPath: " + deployZipPath + ", \nnewPath: " + newDeploy_zip_path);

        return isOK;
    }

    /**
     * 差量更新
     */
    public final void diffPatch( @Nullable BsPatch.BsPatchListener listener) {
        // Diff merge: the old input is forKeep/deploy.zip and the patch is
        // forPatch/00000000000000.data, which is the file HotFileDownloadTask saves; the output is
        // forKeep/deployNew.zip.
        patch(H5_FOR_KEEP_PATH + DEPLOY_NAME,
                H5_FOR_KEEP_PATH + DEPLOY_NEW_NAME,
                H5_FOR_PATCH_PATH + ALL_PATCH_NAME_FEMALE,
                listener);
    }

    /**
     *全量更新
     */
    public final void allPatch( @Nullable BsPatch.BsPatchListener listener) {
        // Full merge: same patch file and output as diffPatch, but the old input is
        // forPatch/all.zip instead of the kept deploy.zip.
        patch(H5_FOR_PATCH_PATH + ALL_PATCH_NAME_MALE,
                H5_FOR_KEEP_PATH + DEPLOY_NEW_NAME,
                H5_FOR_PATCH_PATH + ALL_PATCH_NAME_FEMALE,
                listener);
    }

    /**
     *全量更新
     */
    public final void allOriginPatch( @Nullable BsPatch.BsPatchListener listener) {
        // Like allPatch, but the output goes straight to forKeep/deploy.zip, so no rename is
        // needed before unzipDeploy.
        patch(H5_FOR_PATCH_PATH + ALL_PATCH_NAME_MALE,
                H5_FOR_KEEP_PATH + DEPLOY_NAME,
                H5_FOR_PATCH_PATH + ALL_PATCH_NAME_FEMALE,
                listener);
    }

}
