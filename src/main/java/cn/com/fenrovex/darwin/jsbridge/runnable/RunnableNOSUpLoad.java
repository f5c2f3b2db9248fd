/*
 * Uploads one picture to either the NOS accelerator or an OSS bucket, then routes the result to
 * whichever screen asked for it. The picture is either named by the stored "photo_click_url" key
 * or handed in through setSavedFile. The constructor puts a progress dialog on the UI thread. run
 * chooses the backend from the stored environment key, fetches the target bucket and object name
 * through initLoft or initAli, and makes sure a local file exists. It then passes the file to
 * upLoadFile or uploadFileFromAli, which both validate it with canUpload, drive the same dialog,
 * and on success broadcast the URL, answer the bridge callback or open ChallengReleaseActivity.
 * The bucket, object_name, savedFile, dialog and helper fields are written by the earlier steps
 * and read later by the asynchronous callbacks.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.com.fenrovex.darwin.ChallengReleaseActivity;
import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.ActivityGroupHelper;
import cn.com.fenrovex.darwin.helper.AutoChallengeHelper;
import cn.com.fenrovex.darwin.model.URLDataPackage;
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.utils.DefaultConfigUtils;
import cn.pedant.SweetAlert.ProgressHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.socks.library.KLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Holds the state of one upload. Fields filled by the constructor, run and the init methods are
 * read later by callbacks that fire after run has returned, so they must keep their values while
 * an upload is in flight.
 */
public class RunnableNOSUpLoad implements Runnable {
    /**
     * Root folder for saved pictures, computed once per instance: the external storage directory
     * when its state equals MEDIA_MOUNTED, otherwise the fixed "/mnt/sdcard" path.
     */
    private final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(
            Environment.MEDIA_MOUNTED) ? Environment
            .getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    /**
     * saveFile appends its folder argument to this path with no separator, so passing "cache"
     * gives a folder ending in "/good/savePiccache".
     */
    private final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/good/savePic";
    /**
     * Target bucket, object key and upload token. initLoft sets all three, while initAli sets only
     * bucket and object_name. The success callbacks build public URLs from them.
     */
    private String bucket = null;
    private String object_name = null;
    private String token = null;
    /**
     * Describes the NOS target for WanAccelerator; it is rebuilt on every upLoadFile call that
     * passes canUpload.
     */
    private WanNOSObject wanNOSObject;
    /**
     * Bridge callback that receives the bucket, object and, for OSS, end_point JSON. It is null
     * when the instance comes from the two-argument constructor. Only the default success route
     * checks it for null before calling it.
     */
    WVJBWebView.WVJBResponseCallback function;
    private Activity activity;
    private String path;
    private Bitmap bmp;
    /**
     * Created inside a runOnUiThread block in the constructor; canUpload and every success and
     * failure path change its title, type and cancelability.
     */
    private SweetAlertDialog progressDialog;
    /**
     * When true, the activity is finished after the chat-room broadcast or after the avatar
     * broadcast.
     */
    private boolean closeActivityOnEnd;
    /**
     * Bound to the looper of the thread that called the constructor; the success routes post their
     * delayed steps to it with a 1000 ms delay.
     */
    private Handler handler;
    /**
     * Progress helper of the dialog; the upload callbacks feed it fractions from 0 to 1, and
     * success sets it to 1.
     */
    private ProgressHelper helper;
    /**
     * Only ever compared with FROM_IMAGE_CROP_MERGE; any other value takes the photo_click_url
     * path.
     */
    private int from;
    /**
     * Comma-separated list of allowed file types, such as "*.jpg". canUpload fills it, and it is
     * stored in a field so the UI runnable can show it when no type matches.
     */
    private String imageType;
    private  UserDAO dao;
    /**
     * Built in canUpload from the configured display size and shown when the file is too large.
     */
    private String errorMessage = "";
    /**
     * Local file to upload. For FROM_IMAGE_CROP_MERGE it must be set through setSavedFile before
     * run. The other branches of run assign it themselves.
     */
    private File savedFile;
    /**
     * Stored environment value; if it contains "quarorix", NOS is chosen, and any other value
     * selects OSS.
     */
    private String environment;
    /**
     * Passed to WanAccelerator.putFileByHttp as the upload context. run assigns it from path only
     * after the upload calls, and it stays null on the remote-URL branch.
     */
    private String uploadContext;
    /**
     * Value of from that makes run skip photo_click_url and upload savedFile directly; its success
     * only shows a toast with the resulting URL.
     */
    public static final int FROM_IMAGE_CROP_MERGE = 200;
    /**
     * Both come from initAli. sts_url feeds the OSS credential provider, and end_point is both the
     * client host and part of every OSS URL built on success.
     */
    private String sts_url;
    private String end_point;


    /**
     * Stores the arguments, creates the handler, and schedules creation of the progress dialog on
     * the UI thread. run and the callbacks rely on progressDialog and helper, so the dialog must
     * exist before they touch it.
     */
    public RunnableNOSUpLoad(Activity activity, int from, boolean closeActivityOnEnd,
                             WVJBWebView.WVJBResponseCallback function) {
        this.closeActivityOnEnd = closeActivityOnEnd;
        this.activity = activity;
        this.from = from;
        this.function = function;
        // The no-argument Handler binds to the calling thread's Looper and throws a
        // RuntimeException if that thread has none, so the constructor belongs on a looper thread
        // such as the main thread.
        this.handler = new Handler();

        // runOnUiThread runs the block at once when the caller is already on the UI thread;
        // otherwise it only posts the block, and progressDialog and helper stay null until it
        // executes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                // Returns true for every key, BACK included, so no key event reaches the dialog's
                // own handling.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else {
                            return true;
                        }
                    }
                });

                helper = progressDialog.getProgressHelper();
                // The wheel starts still; it only moves when the upload callbacks call
                // setProgress.
                helper.stopSpinning();
                progressDialog.setTitleText("\u6b63\u5728\u4e0a\u4f20\u2026\u2026");
                progressDialog.show();
            }
        });


    }

    /**
     * Convenience form with no bridge callback and closeActivityOnEnd false; the group and avatar
     * callback routes call function without a null check.
     */
    public RunnableNOSUpLoad(Activity activity, int from) {
        this(activity, from, false, null);
    }

    /**
     * Convenience form with a bridge callback; the activity is still not finished by the chat-room
     * or avatar broadcasts.
     */
    public RunnableNOSUpLoad(Activity activity, int from, WVJBWebView.WVJBResponseCallback function) {
        this(activity, from, false, function);
    }

    /**
     * Prepares the target and a local file, then starts the chosen upload; the upload itself
     * completes asynchronously. loadImageSync blocks until the image is loaded, so this belongs on
     * a worker thread. Each failure before the upload dismisses the dialog and shows an error
     * alert whose confirm and cancel buttons both finish the activity.
     */
    @Override
    public void run() {
        dao = new UserDAO(activity);
        String pathDao = dao.readKey("photo_click_url");
        String urlPath = null;
        OSS oss=null;
        // the environment decides between NOS (quarorix) and Aliyun OSS
        environment = dao.readKey(activity.getString(R.string.environment));
        // The NOS path needs the token fetched by initLoft; the OSS path needs the client returned
        // by initAli.
        if (environment.contains("quarorix")){
            boolean isInitSuccess=initLoft();
            if (!isInitSuccess){
                SweetAlertDialog.OnSweetClickListener okClick = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        activity.finish();
                    }
                };
                // Dismisses the progress dialog before showing the alert, so only the alert
                // remains on screen.
                progressDialog.dismiss();
                activity.runOnUiThread(new RunnableAlert(activity,
                        "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5", "\u4e0a\u4f20\u5931\u8d25", okClick, okClick, "\u786e\u8ba4", "\u53d6\u6d88", SweetAlertDialog.ERROR_TYPE));
                return;
            }
             urlPath = "http://" + bucket + ".nos.netease.com/" + object_name;
        }else {
             // initAli has already dismissed the dialog and shown the error alert when it returns
             // null, so run just stops.
             oss = initAli();
            if (oss == null){
                return;
            }
        }

        Log.v("upload photo url ", "" + dao.readKey("photo_click_url"));


        // Decode options for loadImageSync: full ARGB_8888 colour, EXIF orientation applied, no
        // memory cache, disk cache kept, EXACTLY scaling, and the same placeholder for empty,
        // loading and failed images.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.considerExifParams(true);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnLoading(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions defaultOptions = builder.build();

        // The crop-merge case never reads pathDao; it uploads whatever setSavedFile stored.
        if (from == FROM_IMAGE_CROP_MERGE) {
            if (environment.contains("quarorix")){
                upLoadFile(savedFile);
            }else {
                uploadFileFromAli(oss, savedFile);
            }
        } else {
            // A local picture is uploaded as the file itself, without being re-encoded.
            if (pathDao.contains("file:///")) {
                path = pathDao.substring(7);

                bmp = ImageLoader.getInstance().loadImageSync(pathDao, null, defaultOptions);

                File file = new File(path);
                try {
                    // Copies the local bytes into ImageLoader's disk cache under the future remote
                    // URL, so a later load of urlPath can be served from the cache. This happens
                    // only on NOS, where urlPath is known before the upload.
                    if (!TextUtils.isEmpty(urlPath)) {
                        FileInputStream in = new FileInputStream(file);
                        try {
                            // The stream is closed in finally even when the cache save throws.
                            ImageLoader.getInstance().getDiskCache().save(urlPath, in, null);
                        } finally {
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                }

                this.savedFile = file;

                if (environment.contains("quarorix")){
                    upLoadFile(savedFile);
                }else {
                    uploadFileFromAli(oss, savedFile);
                }


            } else {
                if (pathDao.contains("?imageView") || pathDao.contains("?x-oss-process")) {
                    pathDao = pathDao.substring(0, pathDao.indexOf("?"));
                }
                // Blocks until the picture is downloaded or read from the disk cache and decoded.
                bmp = ImageLoader.getInstance().loadImageSync(pathDao, null, defaultOptions);
                try {
                    // Re-encodes the picture as JPEG into the fixed file "cachepicture.jpg" under
                    // the cache folder, overwriting the previous one. If loading failed and bmp is
                    // null, saveFile throws and the generic catch leaves savedFile at its earlier
                    // value, normally null.
                    savedFile = saveFile(bmp, "cachepicture.jpg", "cache");

                    if (!TextUtils.isEmpty(urlPath)) {
                        FileInputStream in = new FileInputStream(savedFile);
                        try {
                            ImageLoader.getInstance().getDiskCache().save(urlPath, in, null);
                        } finally {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    String msg = e.getMessage();
                }
                // A null savedFile here means the picture could not be loaded or written, so the
                // same error alert is shown and nothing is uploaded.
                if (savedFile == null) {
                    SweetAlertDialog.OnSweetClickListener okClick = new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            activity.finish();
                        }
                    };
                    progressDialog.dismiss();
                    activity.runOnUiThread(new RunnableAlert(activity,
                            "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5", "\u4e0a\u4f20\u5931\u8d25", okClick, okClick, "\u786e\u8ba4", "\u53d6\u6d88", SweetAlertDialog.ERROR_TYPE));
                    return;
                }
                if (environment.contains("quarorix")){
                    upLoadFile(savedFile);
                }else {
                    uploadFileFromAli(oss, savedFile);
                }


            }
        }
        uploadContext = path;

        // Gives the worker thread a Looper. Looper.prepare throws a RuntimeException if the thread
        // already has one, so run must not execute on the main thread or on a thread that already
        // prepared one.
        Looper.prepare();
    }



    /**
     * Uploads the file to NOS.
     */
    public void upLoadFile(final File file) {
        // Any Exception or Error thrown while validating the file or starting the transfer,
        // OutOfMemoryError included, is turned into the same error alert and the method returns.
        try {
            // canUpload shows its own error on the dialog, so a false result simply skips the
            // upload and leaves the dialog in its error state.
            if (canUpload(file)) {
                // Target taken from initLoft: bucket, object key and token. The content type is
                // always image/jpeg, whatever the file extension.
                wanNOSObject = new WanNOSObject();
                wanNOSObject.setNosBucketName(this.bucket);
                wanNOSObject.setNosObjectName(this.object_name);
                wanNOSObject.setContentType("image/jpeg");
                wanNOSObject.setUploadToken(this.token);
                System.out.println("!!!!!!! can upload");
                // Starts the transfer; the callbacks below report progress, success, failure and
                // cancellation.
                WanAccelerator.putFileByHttp(activity.getBaseContext(), file, 1, uploadContext, wanNOSObject,
                        new Callback() {
                            @Override
                            public void onUploadContextCreate(Object fileParam, String oldContext,
                                                              String curContext) {
                                System.out.println("onUploadContextCreate.......");
                            }

                            @Override
                            public void onProcess(Object fileParam, long current, long total) {
                                // Once bytes are flowing, the dialog can no longer be cancelled.
                                progressDialog.setCancelable(false);
                                // Locale.US forces a dot as the decimal separator so
                                // Float.parseFloat can read the string back. For 65536 of 262144
                                // bytes, the ratio 0.25 is formatted as "0.25" and set as the
                                // progress.
                                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                                String progress = df.format((float) current / (float) total);
                                helper.setProgress(Float.parseFloat(progress));
                            }

                            @Override
                            public void onSuccess(CallRet ret) {
                                // Shows the success state first, then chooses one route. The
                                // crop-merge toast comes first; otherwise the order is chat room,
                                // group, itemsLength 2, and finally the default route.
                                progressDialog.setCancelable(false);
                                helper.setProgress(1f);
                                progressDialog.setTitleText("\u4e0a\u4f20\u6210\u529f");
                                progressDialog.setContentText("");
                                progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                                System.out.println("!!!! upload success");

                                // A crop-merge upload only reports its URL in a toast and closes
                                // the dialog; no callback or broadcast is sent.
                                if (from == FROM_IMAGE_CROP_MERGE) {
                                    String urlPath = "http://" + bucket + ".nos.netease.com/" + object_name;
                                    Toast.makeText(activity, "\u7167\u7247\u5408\u6210\u4e0a\u4f20\u56fe\u7247ok" + urlPath, Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                } else {
                                    // Integer.parseInt throws NumberFormatException when
                                    // "itemsLength" is missing or not numeric, so that key must
                                    // hold a number before any non-crop upload succeeds.
                                    String fromChatRomm = dao.readKey("fromChatRomm");
                                    int itemsLength = Integer.parseInt(dao.readKey("itemsLength"));
                                    String type = dao.readKey("showGalleryType");
                                    if ("y".equals(fromChatRomm)) {
                                        String urlPath = "http://" + bucket + ".nos.netease.com/" + object_name;
                                        // Sends the uploaded URL to the chat room as operation
                                        // type 2, then closes the photo-upload activity group.
                                        Intent sendPhotoIntent = new Intent("cn.com.fenrovex.darwin.ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION");
                                        sendPhotoIntent.putExtra(ChatRoomActivity.EXTRA_OPERATION_TYPE, 2);
                                        sendPhotoIntent.putExtra(ChatRoomActivity.EXTRA_OPERATION_DATA, urlPath);
                                        activity.sendBroadcast(sendPhotoIntent);
                                        closePhotoUploadActs();
                                        if (closeActivityOnEnd) {
                                            activity.finish();
                                        }
                                    } else if ("group".equals(type)) {
                                        // Waits one second on the handler's thread, then answers
                                        // the bridge, closes the activity group, dismisses the
                                        // dialog and finishes the activity if it is still running.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                JSONObject callback = new JSONObject();
                                                try {
                                                    callback.put("bucket_name", bucket);
                                                    callback.put("object_name", object_name);
                                                    // This route calls function without a null check, so
                                                    // group uploads need an instance built with a
                                                    // callback.
                                                    function.onResult(callback);

                                                    closePhotoUploadActs();

                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }

                                                    if (activity != null && !activity.isFinishing()) {
                                                        activity.finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 1000);
                                    } else if (itemsLength == 2) {
                                        // Avatar route. If the "isFromNativeUserProfile" key is
                                        // non-null, the new URL is broadcast to the user profile;
                                        // otherwise bucket and object go back through the bridge.
                                        // The activity group is closed in both cases.
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    // Any non-null stored value, even an empty one,
                                                    // selects the broadcast branch.
                                                    if (dao.readKey("isFromNativeUserProfile") != null) {
                                                        Intent intent = new Intent("cn.com.fenrovex.darwin.ui.user.UserProfileFragment.ACTION_AVATOR_CHANGED");
                                                        intent.putExtra("photoUrl", "http://" + bucket + ".nos.netease.com/" + object_name);
                                                        activity.sendBroadcast(intent);
                                                        if (closeActivityOnEnd)
                                                            activity.finish();
                                                    } else {
                                                        JSONObject jsonObject = new JSONObject();
                                                        jsonObject.put("bucket_name", bucket);
                                                        jsonObject.put("object_name", object_name);
                                                        function.onResult(jsonObject);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                closePhotoUploadActs();
                                            }
                                        }, 1000);
                                    } else {
                                        KLog.i(MyApplication.TAG, "firstChallenge=====>\u4e0a\u4f20\u7ed3\u675f\uff01\uff01\uff01");
                                        // When auto-challenge is stored as "1", the dialog and
                                        // public URL are handed to AutoChallengeHelper and nothing
                                        // else happens here.
                                        if ("1".equals(dao.readKey("DaoKeys.ShowGalleryStorageList.AUTOCHALLENGE"))) {
                                            String photo_url = "http://" + bucket + ".nos.netease.com/" + object_name;
                                            new AutoChallengeHelper(activity, dao).autoChallenge(progressDialog, photo_url);
                                        } else {
                                            // Default route: answers the bridge at once when a
                                            // callback exists, then after one second opens
                                            // ChallengReleaseActivity with the bucket and object.
                                            JSONObject callback = new JSONObject();
                                            try {
                                                callback.put("bucket_name", bucket);
                                                callback.put("object_name", object_name);
                                                if (function != null) {
                                                    function.onResult(callback);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Only drops the reference held in the field; the
                                                    // file stays on disk.
                                                    if (savedFile != null && savedFile.exists()) {
                                                        savedFile = null;
                                                    }

                                                    // Skips the dialog and the navigation once the
                                                    // activity is finishing, so no new screen is started
                                                    // from a dead activity.
                                                    if (activity != null && !activity.isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                        // When the screen was opened with flag
                                                        // "CameraActivity", it is finished before the
                                                        // release screen starts.
                                                        String intentFlag = activity.getIntent().getStringExtra("flag");
                                                        if ("CameraActivity".equals(intentFlag)) {
                                                            activity.finish();
                                                        }
                                                        Intent intent = new Intent();
                                                        intent.setClass(activity, ChallengReleaseActivity.class);
                                                        intent.putExtra("bucket_name", bucket);
                                                        intent.putExtra("object_name", object_name);
                                                        String picture_url = dao.readKey("photo_click_url");
                                                        // only remote pictures are remembered
                                                        if (!picture_url.contains("file:///")) {
                                                            dao.saveKey("storage_picture_url", picture_url);
                                                        } else {
                                                            dao.saveKey("storage_picture_url", "");
                                                        }
                                                        ChallengReleaseActivity.closeActivity(activity);
                                                        activity.startActivity(intent);
                                                    }
                                                }
                                            }, 1000);

                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(CallRet ret) {
                                // Leaves the title as it was, switches the dialog to the error
                                // icon and makes it cancelable again so the user can close it.
                                progressDialog.setCancelable(true);
                                progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);

                                if (savedFile != null && savedFile.exists()) {
                                    savedFile = null;
                                }
                            }

                            @Override
                            public void onCanceled(CallRet ret) {
                                // Cancellation leaves the dialog untouched and only drops the file
                                // reference.
                                if (savedFile != null && savedFile.exists()) {
                                    savedFile = null;
                                }
                            }
                        });
            }
        } catch (Exception e1) {
            // Same alert as the other pre-upload failures: both buttons dismiss it and finish the
            // activity.
            SweetAlertDialog.OnSweetClickListener okClick = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    activity.finish();
                }
            };
            e1.printStackTrace();
            progressDialog.dismiss();
            activity.runOnUiThread(new RunnableAlert(activity,
                    "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5", "\u4e0a\u4f20\u5931\u8d25", okClick, okClick, "\u786e\u8ba4", "\u53d6\u6d88", SweetAlertDialog.ERROR_TYPE));
            return;
        } catch (Error e1) {
            // Errors such as OutOfMemoryError get the same alert as exceptions instead of ending
            // the thread.
            SweetAlertDialog.OnSweetClickListener okClick = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    activity.finish();
                }
            };
            e1.printStackTrace();
            progressDialog.dismiss();
            activity.runOnUiThread(new RunnableAlert(activity,
                    "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5", "\u4e0a\u4f20\u5931\u8d25", okClick, okClick, "\u786e\u8ba4", "\u53d6\u6d88", SweetAlertDialog.ERROR_TYPE));
            return;
        }
    }

    /**
     * Configures the NOS accelerator and fetches the upload token.
     *
     * @return whether bucket and object name were obtained
     */
    private boolean initLoft() {
        // Configures the accelerator, then reads the upload target from the token response. It
        // returns true only when both bucket_name and object_name are non-empty; upload_token is
        // read but not checked.
        boolean isInitSuccess = false;
        try {
            AcceleratorConf acc = new AcceleratorConf();
            // Two retries per chunk, 30-second connection and socket timeouts, a 7200000 ms
            // (two-hour) refresh interval, a 120000 ms monitor interval and 131072-byte chunks.
            acc.setChunkRetryCount(2);
            acc.setConnectionTimeout(30 * 1000);
            acc.setSoTimeout(30 * 1000);
            acc.setRefreshInterval(7200 * 1000l);
            acc.setMonitorInterval(120 * 1000l);
            acc.setChunkSize(128 * 1024);
            // setConf may throw the accelerator's parameter or chunk-size exceptions, which land
            // in the catch below and leave the result false.
            WanAccelerator.setConf(acc);

            URLDataPackage data = TouchQuarorix.getUploadTokenPackage();
            Log.v("upload data result ", "" + data.getResult());
            // An empty result keeps the result false without parsing.
            String jsonResult = data.getResult();
            if (!TextUtils.isEmpty(jsonResult)) {
                JSONObject json = new JSONObject(jsonResult);
                // getString throws JSONException when any key on the path results.token.* is
                // missing, which also yields false.
                token = json.getJSONObject("results").getJSONObject("token").getString("upload_token");
                bucket = json.getJSONObject("results").getJSONObject("token").getString("bucket_name");
                object_name = json.getJSONObject("results").getJSONObject("token").getString("object_name");
                if (!TextUtils.isEmpty(bucket) && !TextUtils.isEmpty(object_name)) {
                    isInitSuccess = true;
                }
            }
        } catch (InvalidParameterException | InvalidChunkSizeException | JSONException e) {
            // initialization failed; report the current state
        }
        return isInitSuccess;
    }

    /**
     * Fetches the upload parameters and builds the OSS client.
     *
     * @return the client, or null when the parameters are missing
     */
    private OSS initAli() {
        // Requests the OSS target through TouchTeamLab. Only a response whose "status" is 200 is
        // read. optString yields an empty string for a missing key, and the bucket and object
        // check below turns that into the failure alert.
        OSSCredentialProvider ossCredentialProvider = null;
        OSS oss = null;
        TouchTeamLab teamlab = new TouchTeamLab(activity);
        JSONObject jsonObject = teamlab.send(teamlab.getAliUploadInit());
        // optInt returns 0 when "status" is absent, which counts as a failed response.
        if (jsonObject!=null&&200 == jsonObject.optInt("status")) {
            try {
                bucket = jsonObject.getJSONObject("results").optString("bucket_name");
                object_name = jsonObject.getJSONObject("results").optString("object_name");
                sts_url = jsonObject.getJSONObject("results").optString("sts_url");
                end_point = jsonObject.getJSONObject("results").optString("end_point");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (bucket != null && !bucket.isEmpty() && object_name != null && !object_name.isEmpty()) {
            // The credential provider fetches temporary credentials from sts_url for the client's
            // requests.
            ossCredentialProvider = new OSSAuthCredentialsProvider(sts_url);
            ClientConfiguration conf = new ClientConfiguration();
            // 15-second connection and socket timeouts, at most five parallel requests, and two
            // retries after an error.
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);
            oss = new OSSClient(activity.getApplicationContext(), "https://" + end_point, ossCredentialProvider, conf);

        }else {
            // With no usable bucket or object, the dialog is replaced by the error alert and null
            // is returned; run then stops.
            SweetAlertDialog.OnSweetClickListener okClick = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    activity.finish();
                }
            };
            progressDialog.dismiss();
            activity.runOnUiThread(new RunnableAlert(activity,
                    "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5", "\u4e0a\u4f20\u5931\u8d25", okClick, okClick, "\u786e\u8ba4", "\u53d6\u6d88", SweetAlertDialog.ERROR_TYPE));
        }

        return oss;
    }

    /**
     * Uploads the file to Aliyun OSS as a public-read object.
     */
    private void uploadFileFromAli(OSS oss, final File uploadFile) {
        if (canUpload(uploadFile)) {
            // The request reads the file from its absolute path, so the file must still exist when
            // the SDK sends it.
            PutObjectRequest put = new PutObjectRequest(bucket, object_name, uploadFile.getAbsolutePath());

            ObjectMetadata metadata = new ObjectMetadata();

            // Sets the per-object ACL header; without it the object follows the bucket's own
            // access setting.
            metadata.setHeader("x-oss-object-acl", "public-read");
            put.setMetadata(metadata);

            // Each progress callback posts its dialog update to the UI thread instead of touching
            // the dialog directly.
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    // Same dot-separated rounding as the NOS path: 3 of 4 bytes gives "0.75",
                    // which is parsed back to 0.75.
                    String progress = df.format((float) currentSize / (float) totalSize);
                    // The parsed value is copied into a final variable so the posted runnable can
                    // read it.
                    final Float temp = Float.parseFloat(progress);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setCancelable(false);
                            helper.setProgress(temp);
                        }
                    });
                }
            });

            OSSLog.logDebug("asyncPutObject");
            // asyncPutObject returns at once; the outcome arrives in the callback below.
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Same routing as the NOS success, posted to the UI thread; OSS URLs use https
                    // and end_point instead of the NOS host, and every bridge payload also carries
                    // end_point.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setCancelable(false);
                            helper.setProgress(1f);
                            progressDialog.setTitleText("\u4e0a\u4f20\u6210\u529f");
                            progressDialog.setContentText("");
                            progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                            System.out.println("!!!! upload success");

                            if (from == FROM_IMAGE_CROP_MERGE) {
                                String urlPath = "https://" + bucket + "." + end_point + "/" + object_name;
                                Toast.makeText(activity, "\u7167\u7247\u5408\u6210\u4e0a\u4f20\u56fe\u7247ok" + urlPath, Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            } else {
                                // As on the NOS path, "itemsLength" must parse as an integer or
                                // this runnable throws NumberFormatException.
                                String fromChatRomm = dao.readKey("fromChatRomm");
                                int itemsLength = Integer.parseInt(dao.readKey("itemsLength"));
                                String type = dao.readKey("showGalleryType");
                                if ("y".equals(fromChatRomm)) {
                                    String urlPath = "https://" + bucket + "." + end_point + "/" + object_name;
                                    Intent sendPhotoIntent = new Intent("cn.com.fenrovex.darwin.ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION");
                                    sendPhotoIntent.putExtra(ChatRoomActivity.EXTRA_OPERATION_TYPE, 2);
                                    sendPhotoIntent.putExtra(ChatRoomActivity.EXTRA_OPERATION_DATA, urlPath);
                                    activity.sendBroadcast(sendPhotoIntent);
                                    closePhotoUploadActs();
                                    if (closeActivityOnEnd) {
                                        activity.finish();
                                    }
                                } else if ("group".equals(type)) {
                                    // The group payload adds end_point so the bridge side can
                                    // build the OSS URL itself.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject callback = new JSONObject();
                                            try {
                                                callback.put("bucket_name", bucket);
                                                callback.put("object_name", object_name);
                                                callback.put("end_point", end_point);
                                                // No null check here either, so OSS group uploads
                                                // also need a callback.
                                                function.onResult(callback);

                                                closePhotoUploadActs();

                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }

                                                if (activity != null && !activity.isFinishing()) {
                                                    activity.finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 1000);
                                } else if (itemsLength == 2) {
                                    // Avatar route for OSS: the profile broadcast carries the full
                                    // https URL, and the bridge payload carries bucket, object and
                                    // end_point.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                if (dao.readKey("isFromNativeUserProfile") != null) {
                                                    Intent intent = new Intent("cn.com.fenrovex.darwin.ui.user.UserProfileFragment.ACTION_AVATOR_CHANGED");
                                                    intent.putExtra("photoUrl", "https://" + bucket + "." + end_point + "/" + object_name);
                                                    activity.sendBroadcast(intent);
                                                    if (closeActivityOnEnd)
                                                        activity.finish();
                                                } else {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("bucket_name", bucket);
                                                    jsonObject.put("object_name", object_name);
                                                    jsonObject.put("end_point", end_point);
                                                    function.onResult(jsonObject);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            closePhotoUploadActs();
                                        }
                                    }, 1000);
                                } else {
                                    KLog.i(MyApplication.TAG, "firstChallenge=====>\u4e0a\u4f20\u7ed3\u675f\uff01\uff01\uff01");
                                    // Auto-challenge receives the full https URL built from
                                    // bucket, end_point and object.
                                    if ("1".equals(dao.readKey("DaoKeys.ShowGalleryStorageList.AUTOCHALLENGE"))) {
                                        String photo_url = "https://" + bucket + "." + end_point + "/" + object_name;
                                        new AutoChallengeHelper(activity, dao).autoChallenge(progressDialog, photo_url);
                                    } else {
                                        JSONObject callback = new JSONObject();
                                        try {
                                            callback.put("bucket_name", bucket);
                                            callback.put("object_name", object_name);
                                            callback.put("end_point", end_point);
                                            if (function != null) {
                                                function.onResult(callback);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // After one second: drop the file reference, dismiss the
                                        // dialog, optionally finish a camera-launched screen, then
                                        // open ChallengReleaseActivity with bucket, object and
                                        // end_point.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (savedFile != null && savedFile.exists()) {
                                                    savedFile = null;
                                                }

                                                if (activity != null && !activity.isFinishing()) {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    String intentFlag = activity.getIntent().getStringExtra("flag");
                                                    if ("CameraActivity".equals(intentFlag)) {
                                                        activity.finish();
                                                    }
                                                    Intent intent = new Intent();
                                                    intent.setClass(activity, ChallengReleaseActivity.class);
                                                    intent.putExtra("bucket_name", bucket);
                                                    intent.putExtra("object_name", object_name);
                                                    intent.putExtra("end_point", end_point);
                                                    // Same rule as the NOS path: a remote picture URL is
                                                    // stored under storage_picture_url, and a local one
                                                    // stores an empty string.
                                                    String picture_url = dao.readKey("photo_click_url");
                                                    // only remote pictures are remembered
                                                    if (!picture_url.contains("file:///")) {
                                                        dao.saveKey("storage_picture_url", picture_url);
                                                    } else {
                                                        dao.saveKey("storage_picture_url", "");
                                                    }
                                                    ChallengReleaseActivity.closeActivity(activity);
                                                    activity.startActivity(intent);
                                                }
                                            }
                                        }, 1000);

                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setCancelable(true);
                            progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);

                            if (savedFile != null && savedFile.exists()) {
                                savedFile = null;
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Returns the last path segment of the given url.
     * @param url
     * @return
     */
    private String getObjectFileKey(String url){
        // Takes the text after the last slash: "a/b/c.jpg" gives "c.jpg". Because split drops
        // trailing empty strings, "a/b/" gives "b".
        String[] pathArrays = url.split("/");
        return pathArrays == null ? null : pathArrays[pathArrays.length -1];
    }


    /**
     * Closes the photo-upload activity group through ActivityGroupHelper after a chat, group or
     * avatar upload.
     */
    private void closePhotoUploadActs() {
        ActivityGroupHelper.closeGroup(activity);
    }

    /**
     * Writes the bitmap as JPEG into a sub folder of the save path.
     *
     * @param bm
     * @param fileName
     * @return
     * @throws IOException
     */
    private File saveFile(Bitmap bm, String fileName, String path)
            throws IOException {
        // Creates the folder path and the file when they are missing. Opening a FileOutputStream
        // truncates existing content, so each call replaces the previous picture of the same name.
        String subForder = SAVE_REAL_PATH + path;
        File foder = new File(subForder);
        if (!foder.exists()) {
            foder.mkdirs();
        }
        File myCaptureFile = new File(subForder, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        // JPEG at quality 100, so the saved file ends in ".jpg" whatever format the source had.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();

        // The bitmap is recycled after writing, so the caller must not draw or reuse bm
        // afterwards; run's bmp field points to a recycled bitmap from then on.
        if (!bm.isRecycled()) {
            bm.recycle();
        }
        // Returns a new File object for the same path that was just written.
        return new File(subForder, fileName);
    }

    /**
     * Checks existence, size limit and allowed types of the file.
     *
     * @return
     */
    private boolean canUpload(final File file) {
        // Checks existence first, then the configured byte limit, then the allowed name patterns.
        // Each failure updates the dialog on the UI thread and returns false.
        String filename = file.getName();
        if (!file.exists()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                    progressDialog.setTitleText("\u4e0a\u4f20\u5931\u8d25:\u6587\u4ef6\u4e0d\u5b58\u5728");
                    progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            });
            return false;
        }

        int lengthLimit;
        ArrayList<Pattern> pattern = new ArrayList<Pattern>();
        // A local UserDAO is used, so this check does not depend on run having set the dao field.
        UserDAO dao = new UserDAO(activity);
        // A stored value of "2" selects the avatar limits; any other value selects the photo
        // limits. Each setting falls back to DefaultConfigUtils when its stored value is empty.
        if ("2".equals(dao.readKey(activity.getString(R.string.show_item_num))))// avatar upload
        {
            String imageSize = dao.readKey(activity.getString(R.string.avatar_upload_image_size));
            if (TextUtils.isEmpty(imageSize))// fall back to the default config
            {
                imageSize = DefaultConfigUtils.readKey(activity, activity.getString(R.string.avatar_upload_image_size));
            }
            // Integer.parseInt throws when neither the stored nor the default size is numeric. In
            // upLoadFile that exception reaches the error alert.
            lengthLimit = Integer.parseInt(imageSize);

            imageType = dao.readKey(activity.getString(R.string.avatar_upload_image_type));
            if (TextUtils.isEmpty(imageType))
            {
                imageType = DefaultConfigUtils.readKey(activity, activity.getString(R.string.avatar_upload_image_type));
            }

            String imageSizeDisplay = dao.readKey(activity.getString(R.string.avatar_upload_image_size_display));
            if (TextUtils.isEmpty(imageSizeDisplay))
            {
                imageSizeDisplay = DefaultConfigUtils.readKey(activity, activity.getString(R.string.avatar_upload_image_size_display));
            }
            errorMessage = "\u4e0a\u4f20\u56fe\u7247\u4e0d\u80fd\u5927\u4e8e" + imageSizeDisplay;
        } else {
            String imageSize = dao.readKey(activity.getString(R.string.photo_upload_image_size));
            if (TextUtils.isEmpty(imageSize))// fall back to the default config
            {
                imageSize = DefaultConfigUtils.readKey(activity, activity.getString(R.string.photo_upload_image_size));
            }
            lengthLimit = Integer.parseInt(imageSize);

            imageType = dao.readKey(activity.getString(R.string.photo_upload_image_type));
            if (TextUtils.isEmpty(imageType))
            {
                imageType = DefaultConfigUtils.readKey(activity, activity.getString(R.string.photo_upload_image_type));

            }
            String imageSizeDisplay = dao.readKey(activity.getString(R.string.photo_upload_image_size_display));
            if (TextUtils.isEmpty(imageSizeDisplay))
            {
                imageSizeDisplay = DefaultConfigUtils.readKey(activity, activity.getString(R.string.photo_upload_image_size_display));
            }
            errorMessage = "\u4e0a\u4f20\u56fe\u7247\u4e0d\u80fd\u5927\u4e8e" + imageSizeDisplay;
        }

        // turn wildcard types like "*.jpg" into regular expressions
        String[] type = imageType.split(",");
        // Each comma-separated entry has "*." rewritten into a regex: "*.jpg,*.png" becomes
        // ".*\.jpg" and ".*\.png". Entries without "*." are compiled as they are.
        for (int i = 0; i < type.length; i++) {
            type[i] = type[i].replace("*.", ".*\\.");
            pattern.add(Pattern.compile(type[i]));
        }

        // file.length() counts bytes, so a limit of 102400 accepts a file of exactly 102400 bytes
        // and rejects one of 102401.
        if (file.length() <= lengthLimit) {

            // Set to 1 on the first pattern that matches; find() succeeds on a match anywhere in
            // the name, so "cachepicture.jpg" passes ".*\.jpg".
            int flag = 0;
            for (int i = 0; i < pattern.size(); i++) {
                Matcher m = pattern.get(i).matcher(filename);

                if (m.find())
                {
                    flag = 1;
                    break;
                }
            }

            // No pattern matched: the dialog shows the configured type list and becomes
            // cancelable.
            if (flag == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setCancelable(true);
                        progressDialog.setTitleText("\u4e0a\u4f20\u5931\u8d25");
                        progressDialog.setContentText("\u7167\u7247\u7c7b\u578b\u4e0d\u5339\u914d:" + imageType);
                        progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                });
                return false;
            }
        } else {
            // Too large: the title gets errorMessage, which holds the configured display size.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                    progressDialog.setTitleText("\u4e0a\u4f20\u5931\u8d25" + errorMessage);
                    progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            });
            return false;
        }


        return true;
    }

    /**
     * Checks whether the given activity class is on top of the task stack.
     *
     * @param context
     * @param className
     * @return
     */
    private boolean isForeground(Context context, String className) {
        // A null context or empty class name yields false without querying the system.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the most recent task, so only its top activity is
        // compared with className.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Must be called before run when from is FROM_IMAGE_CROP_MERGE; the other branches of run
     * overwrite the value.
     */
    public void setSavedFile(File savedFile) {
        this.savedFile = savedFile;
    }
}
