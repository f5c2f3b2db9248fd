/*
 * Submits a photo to a challenge for the stored user, then either moves to the challenge page or
 * reports failure. autoChallenge reads the user JSON from UserDAO and builds the request with
 * prepareRequestParam from further stored keys. It then subscribes to the upload on an IO thread,
 * with results delivered on the main thread. On success it stores flags, finishes grouped
 * activities through ActivityGroupHelper and posts a ShowScene event; on failure it shows a toast.
 * In parallel it starts a thread that sends a page-view request through TouchTeamLab and retries
 * on failure.
 */
package cn.com.fenrovex.darwin.helper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.request.DawrinPhotoUploadRequest;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.result.DarwinPhotoUploadResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.socks.library.KLog;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description:autoChallengeHelper()
 */
public class AutoChallengeHelper {

    private Activity activity;
    private UserDAO userDAO;

    public AutoChallengeHelper(Activity activity,UserDAO userDAO) {
        this.activity = activity;
        this.userDAO = userDAO;
    }

    /**
     * auto challenge
     */
    public void autoChallenge(final SweetAlertDialog progressDialog,
                              String photoUrl) {

        // Nothing is sent for a missing or finishing activity, since every callback below needs it
        // for toasts and finishing.
        if (activity == null || activity.isFinishing()) {

            return;
        }
        JSONObject   userInfo = null;
        try {
            // A missing or malformed "user" value throws, is logged, and leaves userInfo null.
            userInfo=new JSONObject(userDAO.readKey("user"));

        } catch (Exception e) {
            KLog.e(MyApplication.TAG,e);
        }

        if (userInfo == null) {

            // Without user info nothing is uploaded, no page-view thread starts, and the progress
            // dialog passed in is left as it is.
            KLog.e(MyApplication.TAG,"第一次自动上传照片时用户信息为空！");

        } else {

            DawrinPhotoUploadRequest request=prepareRequestParam(photoUrl,userInfo);

            // The request runs on an IO thread, and the callbacks run on the main thread so they
            // can touch the dialog, toasts and activity.
            ApiManager.dawrinUploadPhoto(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<DarwinPhotoUploadResult>() {
                        @Override
                        public void onCompleted() {
                            KLog.i(MyApplication.TAG,"dawrinUploadPhoto=====>onCompleted!!!");
                            super.onCompleted();
                            // Each callback repeats the dismissal, guarded by isShowing, so
                            // whichever runs first closes the dialog and later ones skip it.
                            if(activity!=null&&!activity.isFinishing()) {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        }
                        @Override
                        public void onSuccess(BaseResp<DarwinPhotoUploadResult> resp) {
                            KLog.i(MyApplication.TAG,"dawrinUploadPhoto=====>end!!!");
                            if(activity!=null&&!activity.isFinishing()) {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                // The call can return while the server reports failure in results;
                                // that case falls to the toast branch below.
                                if(resp.results.isSuccess()){
                                    //flg_show_recommend_challenge
                                    userDAO.saveKey("ChallengeAnimationController_FLG_SHOW_RECOMMEND_CHALLENGE", "1");
                                    // The counter's current value is at least every registered
                                    // helper's group, so every activity registered with
                                    // ActivityGroupHelper is finished.
                                    ActivityGroupHelper.closeGroup(activity, ActivityGroupHelper.GroupGenerate.instance.currentGroup());
                                    activity.finish();
                                    // Posted after finishing, with forceFresh set, so the
                                    // challenge page is shown.
                                    ShowScene targetScene = new ShowScene(
                                            ChallengeFragment.getRouterName(), true);
                                    targetScene.forceFresh = true;
                                    EventBus.getDefault().post(targetScene);

                                    // Resets the auto-challenge flag to "0" only after a
                                    // successful upload.
                                    userDAO.saveKey(
                                        "DaoKeys.ShowGalleryStorageList.AUTOCHALLENGE","0");
                                }else{

                                    // Falls back to the string resource when the server sent no
                                    // message.
                                    if(TextUtils.isEmpty(resp.errorMsg)) {
                                        Toast.makeText(activity, R.string.dawrin_upload_photo_fail, Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(activity, resp.errorMsg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            KLog.i(MyApplication.TAG,"dawrinUploadPhoto=====>error!!!");
                            if(activity!=null&&!activity.isFinishing()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Only an activity started with the extra flag "CameraActivity" is
                                // closed on error; any other stays open behind the toast.
                                String flag = activity.getIntent().getStringExtra("flag");
                                if ("CameraActivity".equals(flag)) {//来自拍照页面
                                    activity.finish();
                                }
                                Toast.makeText(activity, R.string.dawrin_upload_photo_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            // Started right after subscribing, so the page-view request runs whatever the upload's
            // outcome, on its own thread.
            new Thread(new Runnable(){
                // Retry counter for this Runnable; it starts at 0.
                private int count;
                @Override
                public void run() {
                    TouchTeamLab teamLab = new TouchTeamLab(activity);
                    String url = teamLab.getFrstChallengeCompletePvURL();
                    try {
                        JSONObject systemInitJson = teamLab.send(url);
                        // Defaults to 1 so that a null response counts as a failure.
                        int resultCd = 1;
                        if (systemInitJson != null) {
                            resultCd = systemInitJson.getJSONObject("results").getInt("resultCd");
                        }
                        // Any resultCd other than 1 counts as done.
                        if (systemInitJson == null || resultCd == 1) {
                            reTry();
                        }
                    } catch (Exception e) {
                        // An exception, such as a response without "results", ends the attempts
                        // without a retry.
                        Log.e("RunnableRecordPv", e.getMessage());
                    }
                }

                // Calls run again recursively on the same thread; count caps retries at 5, so at
                // most 6 requests are sent.
                private void reTry(){
                    if(count<5) {
                        count++;
                        this.run();
                    }
                }
            }).start();
        }
    }

    @NonNull
    private DawrinPhotoUploadRequest prepareRequestParam(String photoUrl,JSONObject userInfo) {
        DawrinPhotoUploadRequest request =new DawrinPhotoUploadRequest();
        request.setChallengeId(userDAO.readKey("challengeId"));
        request.setPhotoUrl(photoUrl);
        // optString yields an empty string when the key is absent, so a request is still built
        // without a userId.
        request.userId = userInfo.optString("userId");
        request.token = userInfo.optString("accessToken");
        // The auth code is computed from the API code and the user id, so userId must be set
        // before this line.
        request.authCd=TouchTeamLab.getAuthCd("DARWIN_API_0021",request.userId);
        request.setCaption("");
        request.setPhotoTags(userDAO
                .readKey("DaoKeys.ShowGalleryStorageList.AUTO_CHALLENGE_TAGES"));
        request.setCopyright(userDAO
                .readKey("DaoKeys.ShowGalleryStorageList.AUTO_CHALLENGE_COPYRIGHT"));
        request.setSnsShare("");
        // 照片上传开始时间
        request.setUploadStartTime(new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss.SSS").format(new Date(System
                .currentTimeMillis())));
        request.setCancelPhotoId("");
        request.setGroups("");
        request.setGroups("");
        // ticket and sessionId are passed on exactly as readKey returns them.
        request.ticket=userDAO.readKey("ticket");
        request.sessionId=userDAO.readKey("sessionId");
        return request;
    }
}
