/*
 * Reports a finished social share back to the app's server and shows the outcome to the user. The
 * constructor copies ids from the share-description JSON into fields. onResult picks a share kind
 * from "type", reads the extra id that kind needs, builds a URL with TouchTeamLab and sends it on
 * a new background thread. onError and onCancel only close the loading dialog and show a toast.
 * The Runnables read the fields when they run, so the fields must not be reassigned before those
 * threads finish.
 */
package cn.com.fenrovex.darwin.sns.umeng;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.ShareLoadingDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class UMShareListener implements com.umeng.socialize.UMShareListener {

    //用户唯一ID
    private String userId;
    private String uuid;
    //分享信息
    private JSONObject jsonObject;
    /**
     * Read with optString, so a missing "type" becomes an empty string, matches no case in
     * onResult and sends nothing.
     */
    private String type;
    private String shareUserId;
    private String token;
    /**
     * Passed unchanged into every share URL; its value comes from the constructor's caller.
     */
    private String snsShare;
    private String photoId;
    private String groupId;
    private String challengeId;
    private Activity activity;
    private String targetUserId;
    private String challengeNo;
    private String challengeKbn;
    private String messageId;
    /**
     * Built once per listener from the activity and used later from the background threads started
     * in onResult.
     */
    TouchTeamLab teamLab;

    public UMShareListener(Activity activity, JSONObject obj, String snsShare) {
        jsonObject = obj;
        this.snsShare = snsShare;
        this.activity = activity;
        teamLab = new TouchTeamLab(activity);
        // Must run after jsonObject is assigned, since every field it fills is read from that
        // object.
        initType();
    }

    /**
     * optString returns an empty string for an absent key, so none of these fields end up null.
     */
    private void initType() {
        type = jsonObject.optString("type");
        token = jsonObject.optString("token");
        userId = jsonObject.optString("userId");
        uuid = jsonObject.optString("uuid");
        challengeId = jsonObject.optString("challengeId");
        targetUserId = jsonObject.optString("targetUserId");
        challengeNo = jsonObject.optString("challengeNo");
        challengeKbn = jsonObject.optString("challengeKbn");
        messageId = jsonObject.optString("messageId");
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.d("onStart", "*****");

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

        ShareLoadingDialog.dismissShareLoading();
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();

        try {
            switch (type) {
                case "user":
                    // getString throws JSONException when the key is absent, which jumps to the
                    // catch below before any thread starts, so no report is sent for that share.
                    shareUserId = jsonObject.getString("shareUserId");
                    // The network call runs off the calling thread; the thread is not joined and
                    // its outcome is not checked.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = teamLab.getUserShareURL(token, userId, uuid, shareUserId, snsShare);
                            teamLab.send(url);
                        }
                    }).start();
                    break;
                case "group":
                    groupId = jsonObject.getString("groupId");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = teamLab.getGroupShareURL(token, userId, uuid, groupId, snsShare);
                            teamLab.send(url);
                        }
                    }).start();
                    break;
                case "chat_photo":
                    // Uses optString, unlike the other cases, so a missing messageId sends an
                    // empty value instead of skipping the report.
                    messageId = jsonObject.optString("messageId");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = teamLab.getChatPhotoShareURL(
                                    token, userId, uuid, messageId, snsShare);
                            teamLab.send(url);
                        }
                    }).start();
                    break;
                case "photo":
                    photoId = jsonObject.getString("photoId");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Photo shares also carry the target user and challenge fields loaded
                            // by initType, which are empty strings when the JSON lacks them.
                            String url = teamLab.getPhotoShareURL(token, userId, uuid, photoId,
                                    snsShare, targetUserId, challengeId, challengeNo);
                            teamLab.send(url);
                        }
                    }).start();
                    break;
                case "challenge":
                    // Replaces the challengeId loaded by initType; here getString makes the key
                    // mandatory.
                    challengeId = jsonObject.getString("challengeId");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = teamLab.getChallengeShareURL(token, userId, uuid,
                                    challengeId, snsShare, challengeNo, challengeKbn);
                            teamLab.send(url);
                        }
                    }).start();
                    break;
                case "challenge_clear":
                    challengeId = jsonObject.getString("challengeId");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = teamLab.getChallengeClearShareURL(token, userId, uuid,
                                    challengeId, snsShare);
                            teamLab.send(url);
                        }
                    }).start();
                    break;
            }
        } catch (JSONException e) {
            // Reached only when a required id is missing or not convertible to a string; the
            // success toast has already been shown.
            e.printStackTrace();
        }

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        ShareLoadingDialog.dismissShareLoading();
        try {
            // The toast is posted only while the activity is alive; runOnUiThread lets this
            // callback arrive on any thread.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        // Same handling as onError with a different message; any exception from posting the toast
        // is ignored.
        ShareLoadingDialog.dismissShareLoading();
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "分享已取消", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
