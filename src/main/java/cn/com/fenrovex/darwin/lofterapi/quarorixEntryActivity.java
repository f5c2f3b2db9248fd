/*
 * Receives the Quarorix SDK authorization result and sends it down one of three paths. If a
 * pending-share marker is stored, it clears the marker and reads the saved photo, user and share
 * text. A background thread then trades the code for an access token and posts the photo, with a
 * toast when the status is "200". With no share request stored, a "login" status passes the raw
 * code to the JS bridge callback; any other status trades the code, fetches the user, stores user
 * and token, and returns the merged data. Each path that finishes the activity first clears the
 * shared static callback.
 */
package cn.com.fenrovex.darwin.lofterapi;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableToast;
import cn.com.fenrovex.darwin.model.URLDataPackage;
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.ShareLoadingDialog;
import cn.com.fenrovex.darwin.utils.AppUtils;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.StatService;
import com.quarorix.sdk.openapi.BaseQuarorixEntryActivity;
import com.quarorix.sdk.openapi.BaseResponse;
import com.quarorix.sdk.openapi.Response;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Handles Quarorix SDK auth results. If a share is pending it finishes the photo share; otherwise it
 * reports the login result to the JS bridge callback.
 */
public class quarorixEntryActivity extends BaseQuarorixEntryActivity {
    /**
     * Static so the caller that starts authorization can hand over the bridge callback before this
     * activity exists; it is nulled before each finish() so a later result cannot reach a stale
     * page.
     */
    public static WVJBWebView.WVJBResponseCallback function;

    /**
     * Kept in a field so the share thread started in onResp can still read the auth code after
     * onResp returns.
     */
    private Response resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the onPageEnd calls in onResp and onPause, and restarted in onResume.
        StatService.onPageStart(this, "lofter授权界面");
    }

    @Override
    protected void onResp(BaseResponse baseResponse) {
        ShareLoadingDialog.dismissShareLoading();
        StatService.onPageEnd(this, "lofter授权界面");
        System.out.println("!!! on Resp ");
        try {
            UserDAO userDAO = new UserDAO(this);
            // A non-null value here selects the share path; the login handling below is then
            // skipped entirely.
            String authDataStr = userDAO.readKey("custom.key_quarorix_auth");
            if (authDataStr != null) {
                try {
                    resp = (Response) baseResponse;
                    // The marker is cleared before the share data is read, so even if parsing
                    // below throws, the next response takes the login path.
                    userDAO.saveKey("custom.key_quarorix_auth", null);
                    // If a stored value is not valid JSON the constructor throws, and the inner
                    // catch finishes the activity without sharing.
                    final JSONObject data = new JSONObject(userDAO.readKey("custom.key_quarorix_data_photo"));
                    final JSONObject userData = new JSONObject(userDAO.readKey("custom.key_quarorix_data_user"));
                    final String shareText = userDAO.readKey("custom.key_quarorix_data_share_text");
                    final TouchTeamLab teamLab = new TouchTeamLab(quarorixEntryActivity.this);
                    // Token exchange and upload are network calls, so they run off the UI thread;
                    // the activity finishes without waiting, and success is shown through
                    // runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            URLDataPackage json = TouchQuarorix.getLoginPackage(resp.getCode());
                            String accessToken = json.getAccessToken();
                            JSONObject resultJson = teamLab.send(teamLab.getQuarorixSharePhotoURL(data, userData, shareText, accessToken));
                            // Only a "status" of "200" gives a toast; a null result or any other
                            // status ends silently.
                            if (resultJson != null && "200".equals(resultJson.optString("status"))) {
                                quarorixEntryActivity.this.runOnUiThread(new RunnableToast(quarorixEntryActivity.this, quarorixEntryActivity.this.getString(R.string.share_succ)));
                            }
                        }
                    }.start();
                    function = null;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    function = null;
                    finish();
                }
                return;
            }

            // A result that is not a Response gets no handling and does not finish the activity.
            if (baseResponse instanceof Response) {
                //handle success, failed or cancel result
                resp = (Response) baseResponse;
                URLDataPackage json;
                JSONObject jsonObject = new JSONObject();
                String shareRequest = userDAO.readKey(getString(R.string.quarorix_share_request));
                // An empty share request marks this result as a login. Otherwise the stored login
                // status is cleared and nothing is sent back to JS.
                if (TextUtils.isEmpty(shareRequest)) {
                    String status = userDAO.readKey(getString(R.string.social_login_status));
                    // For "login" the page receives the raw code and does its own exchange; for
                    // any other status the exchange and user lookup happen here.
                    if (status.equals("login")) {
                        jsonObject.put("code", resp.getCode());
                        jsonObject.put("redirectUri", "sample-blog.example");
                        if (null != function) {
                            function.onResult(jsonObject);
                        }
                    } else {
                        json=TouchQuarorix.getLoginPackage(resp.getCode());
                        URLDataPackage user=TouchQuarorix.getUserInfo(json.getAccessToken());
                        userDAO.saveKey(getString(R.string.quarorix_user), user.getJson().getJSONObject("results").getJSONObject("data").getJSONObject("user").toString());
                        // Stored once the user is read, so a refused code stores no token.
                        userDAO.saveKey(getString(R.string.quarorix_token), json.getResult());

                        System.out.println("!!!! + "+ user);
                        // The reply combines the token response and the user object; uid is also
                        // set explicitly from the nested user data.
                        jsonObject = AppUtils.setJson(jsonObject, json.getJson());
                        jsonObject = AppUtils.setJson(jsonObject, user.getJson().getJSONObject("results").getJSONObject("data").getJSONObject("user"));
                        jsonObject.put("uid", user.getJson().getJSONObject("results").getJSONObject("data").getJSONObject("user").getString("uid"));

                        if (null != function) {
                            function.onResult(jsonObject);
                        }
                    }
                } else {
                    userDAO.clear(getString(R.string.social_login_status));
                }
                function = null;
                finish();
            }
        } catch (Exception e) {
            // A failed exchange, or a missing results/data/user level, lands here: the callback
            // gets nothing, but it is dropped and the activity closes.
            e.printStackTrace();
            function = null;
            finish();
        }
    }

    @Override
    protected void onRespError(BaseResponse baseResponse) {
        ShareLoadingDialog.dismissShareLoading();
        if (baseResponse instanceof Response) {
            try{
                UserDAO userDAO = new UserDAO(this);
                String shareRequest = userDAO.readKey(getString(R.string.quarorix_share_request));
                // Only a login with status "login" reports back, as result "-1" with error
                // "cancel"; share requests and other statuses just close.
                if (TextUtils.isEmpty(shareRequest)) {
                    String status = userDAO.readKey(getString(R.string.social_login_status));
                    if (status.equals("login")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result","-1");
                        jsonObject.put("error", "cancel");
                        if (null != function) {
                            function.onResult(jsonObject);
                        }
                        Log.e("authResult", "lofter授权失败，返回处理！");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached even when reading the stored keys threw, so every error Response closes the
            // activity.
            function = null;
            finish();
        }
    }

    @Override
    protected void onPause() {
        CrabSDK.onPause(this);
        super.onPause();
        StatService.onPageEnd(this, "lofter授权界面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrabSDK.onResume(this);
        StatService.onPageStart(this, "lofter授权界面");
    }
}
