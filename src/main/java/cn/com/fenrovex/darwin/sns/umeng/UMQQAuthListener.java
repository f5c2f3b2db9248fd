/*
 * Receives the result of QQ authorization and passes it to the web page through the bridge
 * callback. onStart and each ending call record the "QQ授权界面" page with Baidu StatService, and
 * error and cancel also show a toast. A complete result with usable accessToken and openid sends
 * the merged token and user JSON. A rejected completion, an error or a cancel sends the failure
 * payload from sendErrorInfo.
 */
package cn.com.fenrovex.darwin.sns.umeng;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.fenrovex.darwin.exception.CustomReportException;
import cn.com.fenrovex.darwin.utils.AppUtils;

import com.baidu.mobstat.StatService;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * QQ授权监听
 */
public class UMQQAuthListener implements UMAuthListener {
    private Activity activity;
    private WVJBWebView.WVJBResponseCallback function;

    public UMQQAuthListener(Activity activity, WVJBWebView.WVJBResponseCallback function) {
        this.activity = activity;
        this.function = function;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        StatService.onPageStart(activity, "QQ授权界面");
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

        StatService.onPageEnd(activity, "QQ授权界面");
        // Both values must be non-empty and must not be the literal text "null". Otherwise the
        // completion is handled as a failure.
        if (map != null && !TextUtils.isEmpty(map.get("accessToken")) && !"null".equals(map.get("accessToken")) &&
                !TextUtils.isEmpty(map.get("openid")) && !"null".equals(map.get("openid"))) {
            JSONObject userInfo = new JSONObject();
            // iosJson renames openid to openId and expiration to expirationDate, while userInfo
            // keeps every raw key as a string. AppUtils.setJson combines iosJson first and
            // userInfo second.
            JSONObject iosJson = new JSONObject();
            try {
                Set<String> keys = map.keySet();
                for (String kStr : keys) {
                    userInfo.put(kStr, map.get(kStr));
                }
                iosJson.put("accessToken", map.get("accessToken"));
                iosJson.put("openId", map.get("openid"));
                iosJson.put("expirationDate", map.get("expiration"));

                JSONObject jsonObject = new JSONObject();
                jsonObject = AppUtils.setJson(jsonObject, iosJson);
                jsonObject = AppUtils.setJson(jsonObject, userInfo);
                try {
                    // A NullPointerException thrown by the callback is reported to Bugly as a
                    // custom exception instead of crashing.
                    if(function != null){
                        function.onResult(jsonObject);
                    }
                } catch (NullPointerException e) {
                    CrashReport.postCatchedException(new CustomReportException("当前页面:QQ登录界面错误信息:" + e.getMessage()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            sendErrorInfo();
        }


    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        StatService.onPageEnd(activity, "QQ授权界面");
        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
        sendErrorInfo();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        StatService.onPageEnd(activity, "QQ授权界面");
        Toast.makeText(activity, "授权已取消", Toast.LENGTH_SHORT).show();
        sendErrorInfo();
    }

    private void sendErrorInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The page receives result "-1" with error "cancel" for errors, cancels and rejected
            // completions alike.
            jsonObject.put("result", "-1");
            jsonObject.put("error", "cancel");
            try {
                if(function != null){
                    function.onResult(jsonObject);
                }
            } catch (NullPointerException e) {
                CrashReport.postCatchedException(new CustomReportException("当前页面:qq授权失败或取消错误信息:" + e.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
