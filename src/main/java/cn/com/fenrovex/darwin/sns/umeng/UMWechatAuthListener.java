/*
 * Handles a WeChat authorization result and forwards it to a web page through a bridge callback.
 * onStart opens a Baidu page-timing record that onComplete, onError and onCancel close under the
 * same page name. On success the SDK's fields go into one JSON object under both camelCase and
 * snake_case names, with a fixed snsapi_base scope. Failure and cancel show a toast and send a
 * fixed error payload instead.
 */
package cn.com.fenrovex.darwin.sns.umeng;

import android.app.Activity;
import android.widget.Toast;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.exception.CustomReportException;

import com.baidu.mobstat.StatService;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 微信登录
 */

public class UMWechatAuthListener implements UMAuthListener {
    private Activity activity;
    /**
     * May be null; every send checks it first.
     */
    private WVJBWebView.WVJBResponseCallback function;

    public UMWechatAuthListener(Activity activity, WVJBWebView.WVJBResponseCallback function) {
        this.activity = activity;
        this.function = function;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // The page name must match the onPageEnd calls so the timing records pair up.
        StatService.onPageStart(activity, "微信授权界面");
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        StatService.onPageEnd(activity, "微信授权界面");
        try {
            new UserDAO(activity);
            JSONObject jsonObject = new JSONObject();
            // Values are written under two naming styles: the map's "accessToken" goes to
            // accessToken and access_token, and "expiration" goes to expiresIn and expires_in;
            // null values leave the key out.
            jsonObject.put("unionid", map.get("unionid"));
            jsonObject.put("openId", map.get("openid"));
            jsonObject.put("accessToken", map.get("accessToken"));
            jsonObject.put("refreshToken", map.get("refreshToken"));
            jsonObject.put("expiresIn", map.get("expiration"));
            // Fixed scope, not read from the map.
            jsonObject.put("scope", "snsapi_base");
            jsonObject.put("unionid", map.get("unionid"));
            jsonObject.put("access_token", map.get("accessToken"));
            jsonObject.put("refresh_token", map.get("refreshToken"));
            jsonObject.put("expires_in", map.get("expiration"));
            try {
                if (function != null) {
                    function.onResult(jsonObject);
                }
            } catch (final NullPointerException e) {
                // 记录微信登录界面的错误信息
                CrashReport.postCatchedException(new CustomReportException("当前页面:微信登录界面" + "错误信息:" + e.getMessage()));
            }
        } catch (JSONException e) {
            // A failing put ends the method without calling the callback.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        StatService.onPageEnd(activity, "微信授权界面");
        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
        // Called after the toast; failure and cancel send the same payload.
        sendErrorInfo();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        StatService.onPageEnd(activity, "微信授权界面");
        Toast.makeText(activity, "授权已取消", Toast.LENGTH_SHORT).show();
        sendErrorInfo();
    }

    /**
     * 发送错误信息
     */
    private void sendErrorInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // result "-1" and error "cancel" are sent for both failure and cancellation.
            jsonObject.put("result", "-1");
            jsonObject.put("error", "cancel");
            try {
                if (function != null) {
                    function.onResult(jsonObject);
                }
            } catch (final NullPointerException e) {
                // 记录当页面微信授权取消或失败的错误信息
                CrashReport.postCatchedException(new CustomReportException("当前页面:微信授权取消或失败" + "错误信息:" + e.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
