/*
 * Sends share and login requests to the com.quarorix.android app by starting its activities with
 * explicit intents that carry extras, after checking through PackageManager that the package is
 * installed and its versionCode is high enough. sendRequest validates the request, picks a minimum
 * versionCode from the transaction string and hands off to sendToQuarorix, which routes it to an
 * image or a text intent. login checks a versionCode, then packs the caller's id, scope, label,
 * package name, signature and icon into one intent. When a check fails, a prompt dialog is posted
 * to a handler thread that the constructor starts. mContext, mAppId and mHandler are set once in
 * the constructor and shared by all these paths.
 */
package com.quarorix.sdk.openapi;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.quarorix.sdk.util.SDKLogger;
import com.quarorix.sdk.util.SignatureUtil;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

public class QuarorixAPIImpl implements IQuarorixAPI {
    /**
     * Used for package lookups, system services, resources and every startActivity call.
     */
    private Context mContext = null;
    /**
     * Sent as extra_sdk_appid on share and login intents, and appended to the download address the
     * dialog opens.
     */
    private String mAppId = "";

    private Handler mHandler;
    private HandlerThread handlerThread;

    /**
     * Protected, so instances come from this package or a subclass. It starts a dedicated
     * HandlerThread so that mHandler has a looper of its own, which showDownloadDialog posts to.
     */
    protected QuarorixAPIImpl(Context context, String appId) {
        this.mContext = context;
        mAppId = appId;

        handlerThread = new HandlerThread("QuarorixAPIImpl_HandlerThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    public String getAppId() {
        return mAppId;
    }

    @Override
    public boolean isQuarorixAppInstalled() {
        // Installed means getQuarorixAppPackageInfo returned non-null. A missing package already
        // yields null there, and any other exception from the lookup is logged here and reported
        // as false.
        SDKLogger.i(QuarorixAPIImpl.class, "isQuarorixAppInstalled");
        try {
            PackageInfo info = getQuarorixAppPackageInfo();
            return info != null;
        } catch (Exception e) {
            SDKLogger.e(QuarorixAPIImpl.class, "error when isQuarorixAppInstalled", e);
            return false;
        }
    }

    /**
     * True only when the QUARORIX package is installed and its versionCode is at least apiVersion.
     * For example, versionCode 30 passes for 26 but not for 33. Any exception yields false.
     */
    @Override
    public boolean isQuarorixAppSupportAPI(int apiVersion) {
        SDKLogger.i(QuarorixAPIImpl.class, "isQuarorixAppSupportAPI");
        try {
            PackageInfo info = getQuarorixAppPackageInfo();

            if (info == null) {
                return false;
            } else if (info.versionCode < apiVersion) {
                return false;
            }

            return true;
        } catch (Exception e) {
            SDKLogger.e(QuarorixAPIImpl.class, "error when isQuarorixAppInstalled", e);
            return false;
        }
    }

    /**
     * Looks up com.quarorix.android with GET_SIGNATURES and turns NameNotFoundException into null,
     * so both callers read not installed as a plain null.
     */
    private PackageInfo getQuarorixAppPackageInfo() {
        SDKLogger.i(QuarorixAPIImpl.class, "getQuarorixAppPackageInfo");
        try {
            return mContext.getPackageManager().getPackageInfo(
                    "com.quarorix.android", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogger.i(QuarorixAPIImpl.class, "error when getQuarorixAppPackageInfo: " + e.getMessage());
            return null;
        }
    }

    private boolean isQuarorixRunning() {
        ActivityManager mActivityManager =
            (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcessList.iterator(); iterator
                .hasNext();) {
            ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
            int pid = appProcess.pid;
            String processName = appProcess.processName;

            SDKLogger.i(QuarorixAPIImpl.class, "processName: " + processName + "  pid: " + pid);
            String[] pkgNameList = appProcess.pkgList;

            for (int i = 0; i < pkgNameList.length; i++) {
                String pkgName = pkgNameList[i];
                SDKLogger.i(QuarorixAPIImpl.class, "packageName " + pkgName + " at index " + i
                        + " in process " + pid);
                if ("com.quarorix.android".equals(pkgName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean sendRequest(SendMessageToQuarorix.Req request) {
        SDKLogger.i(QuarorixAPIImpl.class, "sendRequest(SendMessageToQuarorix.Req request)");

        // The install check runs first, so a missing app shows the install prompt and returns
        // false even when request is null.
        if (!isQuarorixAppInstalled()) {
            showDownloadDialog("未安装LOFTER客户端", "用LOFTER随性记录，与兴趣同好交流", "下载", "取消");
            return false;
        }

        // A null request, a null message or an empty transaction returns false without any dialog.
        if (request != null && request.message != null && !TextUtils.isEmpty(request.transaction)) {
            // The minimum versionCode is 33 unless the transaction contains "img", which lowers it
            // to 26. With versionCode 30, an "img_1" transaction passes and a "text_1" one gets
            // the update prompt.
            int code = 33;
            if (request.transaction.contains("img")) {
                code = 26;
            }

            if (!isQuarorixAppSupportAPI(code)) {
                showDownloadDialog("当前LOFTER版本过低", "请更新到最新版", "更新", "取消");
                return false;
            }

            return sendToQuarorix(request);
        }

        return false;
    }

    /**
     * Relies on sendRequest having checked request, message and transaction. A transaction
     * containing "img" takes the image path even if it also contains "text".
     */
    private boolean sendToQuarorix(SendMessageToQuarorix.Req request) {
        SDKLogger.i(QuarorixAPIImpl.class, "sendRequest(SendMessageToQuarorix.Req request,QuarorixMediaMessage message)");
        // The appid and sdk version extras go on this intent before routing, so the intent passed
        // to shareTextToQuarorix carries them as well.
        Intent intent = new Intent();
        intent.putExtra("extra_sdk_appid", mAppId);
        intent.putExtra("extra_sdk_version", 1000);
        if (request.transaction.contains("img")) {
            QuarorixMediaMessage message = request.message;
            QuarorixImageObject imageObject = null;

            // message.mediaObject must not be null here. An object whose type is not TYPE_IMAGE
            // leaves imageObject null, and the request returns false.
            if (message.mediaObject.getType() == QuarorixMediaMessage.IMediaObject.TYPE_IMAGE) {
                imageObject = (QuarorixImageObject) message.mediaObject;
            }

            // Needs at least one of imageUri or imageData. Both may be sent together, as
            // EXTRA_STREAM and extra_sdk_image_data.
            if (imageObject != null && (imageObject.imageUri != null || imageObject.imageData != null)) {
                boolean running = false;
                ComponentName componetName;
                if (running) {
                    intent.setAction(Intent.ACTION_SEND);
                    componetName = new ComponentName("com.quarorix.android",
                            "com.quarorix.android.activity.PostActivity");
                } else {
                    intent.setAction("android.intent.action.quarorix.sdk.send");
                    componetName = new ComponentName("com.quarorix.android",
                            "com.quarorix.android.activity.TabHomeActivity");
                }

                intent.setComponent(componetName);
                // The MIME type is image/jpg whichever source is present; the Bitmap constructor
                // of QuarorixImageObject encodes imageData as JPEG.
                intent.setType("image/jpg");
                if (imageObject.imageUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, imageObject.imageUri);
                }
                if (imageObject.imageData != null) {
                    intent.putExtra("extra_sdk_image_data", imageObject.imageData);
                }
                request.toIntent(intent);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity,
                // such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                return false;
            }
        } else if (request.transaction.contains("text")) {
            return shareTextToQuarorix(request, intent);
        }

        return true;
    }

    /**
     * Builds and shows a non-cancelable two-button AlertDialog inside a Runnable posted to
     * mHandler, so it runs on the handler thread, not on the caller's. The caller returns false
     * without waiting for the user's choice.
     */
    private void showDownloadDialog(final String title, final String message,
            final String positiveButton, final String negativeButton) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                AlertDialog dialog =
                    new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
                            .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button opens, through ACTION_VIEW, a download
                                    // page whose query carries mAppId, then cancels the dialog.
                                    Uri content_url =
                                        Uri.parse("http://www.quarorix.com/app/QRCodedownload?act=qb"
                                                + mAppId + "_20140805_01");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                    dialog.cancel();
                                }
                            }).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();
                // Being non-cancelable, the dialog is not dismissed by the back key or by outside
                // touches; only its two buttons close it.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Returns false and starts nothing when the media object is not TYPE_TEXT, or when both its
     * title and its content are null.
     */
    private boolean shareTextToQuarorix(SendMessageToQuarorix.Req request, Intent intent) {
        boolean result = false;
        QuarorixTextObject textObject = null;
        QuarorixMediaMessage message = request.message;
        if (message.mediaObject.getType() == QuarorixMediaMessage.IMediaObject.TYPE_TEXT) {
            textObject = (QuarorixTextObject) message.mediaObject;
        }

        // An empty but non-null title with null content still passes this check. The intent is
        // then sent with neither text extra, because the checks below skip empty strings.
        if (!(textObject == null || (textObject.getTitle() == null && textObject.getContent() == null))) {

            intent.setAction("android.intent.action.quarorix.sdk.send");
            ComponentName componetName = new ComponentName("com.quarorix.android",
                    "com.quarorix.android.activity.TabHomeActivity");
            intent.setType("text/plain");
            intent.setComponent(componetName);
            // The title goes in extra_sdk_text_title and the content in the standard EXTRA_TEXT,
            // each only when non-empty.
            if (!TextUtils.isEmpty(textObject.getTitle())) {
                intent.putExtra("extra_sdk_text_title", textObject.getTitle());
            }
            if (!TextUtils.isEmpty(textObject.getContent())) {
                intent.putExtra(Intent.EXTRA_TEXT, textObject.getContent());
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SDKLogger.i(QuarorixAPIImpl.class, "shareTextToQuarorix");
            mContext.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * Requires versionCode 40 or above. After that check it returns false if startActivity
     * throws.
     */
    @Override
    public boolean login(String scope) {
        // isQuarorixAppSupportAPI also returns false when the app is missing, so that case gets
        // this update prompt rather than the install prompt.
        if (!isQuarorixAppSupportAPI(40)) {
            showDownloadDialog("当前LOFTER版本过低", "请更新到最新版", "更新", "取消");
            return false;
        }

        Intent intent = new Intent();
        intent.putExtra("extra_sdk_appid", mAppId);
        intent.putExtra("extra_sdk_scope", scope);
        // getApplicationName gives an empty string if the label lookup fails, and getAppPkgName
        // gives null if getPackageName throws. Both values are sent as they are.
        intent.putExtra("extra_app_name", getApplicationName());
        String pkgName = getAppPkgName();
        // SignatureUtil.getSign receives the caller's own package name, and its result is sent as
        // extra_signature next to extra_app_pkg.
        String sign = SignatureUtil.getSign(mContext, pkgName);
        intent.putExtra("extra_signature", sign);
        intent.putExtra("extra_app_pkg", pkgName);
        intent.putExtra("extra_sdk_version", 1000);

        // The icon is sent as PNG bytes under "image" only when it is a BitmapDrawable with a
        // bitmap. Other drawable types, such as vector or adaptive icons, add no image extra.
        Drawable appDrawable = getAppDrawable();
        if (appDrawable != null) {
            if (appDrawable instanceof BitmapDrawable) {
                BitmapDrawable bp = (BitmapDrawable) appDrawable;
                Bitmap bitmap = bp.getBitmap();
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    intent.putExtra("image", byteArrayOutputStream.toByteArray());
                }
            }
        }

        intent.setAction("android.intent.action.quarorix.sdk.send");
        ComponentName componetName = new ComponentName("com.quarorix.android",
                "com.quarorix.android.activity.QuarorixOauthActivity");
        intent.setComponent(componetName);
        SDKLogger.i(QuarorixAPIImpl.class, "LoginToQuarorix");
        
        // Only this startActivity is guarded, so a missing or unexported target activity makes
        // login return false instead of throwing.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            SDKLogger.e(QuarorixAPIImpl.class, "error when login", e);
            return false;
        }
        
        return true;
    }

    /**
     * Takes the application's icon resource id and resolves it through mContext's resources.
     */
    private Drawable getAppDrawable() {
        int icon = mContext.getApplicationContext().getApplicationInfo().icon;
        return mContext.getResources().getDrawable(icon);
    }

    /**
     * Returns null instead of throwing if getPackageName fails.
     */
    private String getAppPkgName() {
        try {
            return mContext.getPackageName();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Public, unlike the other helpers here. It returns the empty string when
     * NameNotFoundException is thrown.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        String applicationName = "";
        try {
            packageManager = mContext.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }
}
