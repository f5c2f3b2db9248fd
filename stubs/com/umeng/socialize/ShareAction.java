// Stand-in for Umeng Share's share builder (com.umeng.socialize.ShareAction). It logs what it was asked
// to share (tag "ShareAction"). A Sina share opens the app's WBShareActivity, as the SDK does; with no
// platform app installed, share() reports the failure to the callback on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private final Activity activity;
    private UMWeb media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "share to " + platform + ": " + media + ": not installed");
        if (platform == SHARE_MEDIA.SINA) {
            activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + ".WBShareActivity"));
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                callback.onError(platform, new IllegalStateException(platform + " is not installed"));
            }
        });
    }
}
