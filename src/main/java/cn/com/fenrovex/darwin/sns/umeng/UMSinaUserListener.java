/*
 * Receives Weibo user info from the share SDK and passes selected fields to a bridge callback.
 * Only onComplete acts. Given a non-null map, it sends one JSON object with the uid, tokens and
 * expiry under renamed keys plus a fixed scope list. onStart, onError and onCancel are empty, so
 * on failure or cancel the callback is never called.
 */
package cn.com.fenrovex.darwin.sns.umeng;

import cn.com.fenrovex.darwin.exception.CustomReportException;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 微博用户信息
 */

public class UMSinaUserListener implements UMAuthListener {

    private WVJBWebView.WVJBResponseCallback function;
    private JSONObject tokenInfo;

    public UMSinaUserListener(JSONObject jsonObject, WVJBWebView.WVJBResponseCallback function) {
        tokenInfo = jsonObject;
        this.function = function;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

        JSONObject jsonObject = new JSONObject();
        // A null map sends nothing and leaves the callback unanswered.
        if (map != null) {
            try {
                Set<String> set = map.keySet();
                for (String kStr : set) {
                    jsonObject.put(kStr, map.get(kStr));
                }

                // The callback receives this object: "uid" becomes userID and "expires_in" becomes
                // expirationDate, and keys whose map value is null are left out by put.
                JSONObject iosObject = new JSONObject();
                iosObject.put("userID", map.get("uid"));
                iosObject.put("accessToken", map.get("accessToken"));
                iosObject.put("access_token", map.get("access_token"));
                iosObject.put("refreshToken", map.get("refreshToken"));
                iosObject.put("expirationDate", map.get("expires_in"));
                iosObject.put("scope", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write," + "statuses_to_me_read,follow_app_official_microblog,invitation_write");

                try {
                    if (function != null) {
                        function.onResult(iosObject);
                    }
                } catch (final NullPointerException e) {
                    // 记录微博授权界面的错误信息
                    CrashReport.postCatchedException(new CustomReportException("当前页面:微博授权界面" + "错误信息:" + e.getMessage()));
                }
            } catch (JSONException e) {
                // A failing put ends the method before the callback is called.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }
}
