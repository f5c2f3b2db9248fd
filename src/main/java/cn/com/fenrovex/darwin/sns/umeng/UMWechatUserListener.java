/*
 * Passes WeChat token data from the share SDK to a bridge callback. When onComplete gets a
 * non-null map, it sends unionid, access and refresh tokens, expiry and a fixed snsapi_base scope
 * under snake_case keys. The other callbacks do nothing, so failure or cancel sends no reply.
 */
package cn.com.fenrovex.darwin.sns.umeng;

import cn.com.fenrovex.darwin.exception.CustomReportException;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 微信用户信息
 */

public class UMWechatUserListener implements UMAuthListener {

    private WVJBWebView.WVJBResponseCallback function;

    public UMWechatUserListener(JSONObject jsonObject, WVJBWebView.WVJBResponseCallback function) {
        this.function = function;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // A null map sends nothing and leaves the callback unanswered.
        if (map != null) {
            try {
                JSONObject iosObject = new JSONObject();
                // The map's "accessToken" becomes access_token and "expiration" becomes
                // expires_in; put drops any key whose value is null.
                iosObject.put("unionid", map.get("unionid"));
                iosObject.put("access_token", map.get("accessToken"));
                iosObject.put("refresh_token", map.get("refreshToken"));
                iosObject.put("expires_in", map.get("expiration"));
                iosObject.put("scope", "snsapi_base");
                try {
                    if (function != null) {
                        function.onResult(iosObject);
                    }
                } catch (final NullPointerException e) {
                    // 记录微信授权界面的错误信息
                    CrashReport.postCatchedException(new CustomReportException("当前页面:微信授权界面" + "错误信息:" + e.getMessage()));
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
