/*
 * Receives the QQ user-info result and sends it to the web page through the bridge callback,
 * combined with the tokenInfo given to the constructor. onStart and onCancel do nothing. onError
 * logs the message and sends the failure payload.
 */
package cn.com.fenrovex.darwin.sns.umeng;

import android.util.Log;

import cn.com.fenrovex.darwin.exception.CustomReportException;
import cn.com.fenrovex.darwin.utils.AppUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class UMQQUserListener implements UMAuthListener {
    private JSONObject tokenInfo;
    private WVJBWebView.WVJBResponseCallback function;

    public UMQQUserListener(JSONObject tokenInfo, WVJBWebView.WVJBResponseCallback function) {
        this.tokenInfo = tokenInfo;
        this.function = function;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        JSONObject userInfo = new JSONObject();
        // A null map sends no callback, and neither does onCancel.
        if(map != null){
            try {
                Set<String> keys = map.keySet();
                for (String kStr : keys) {
                    userInfo.put(kStr, map.get(kStr));
                }
                JSONObject jsonObject = new JSONObject();
                // tokenInfo is combined first and the copied map entries second, both through
                // AppUtils.setJson.
                jsonObject = AppUtils.setJson(jsonObject, tokenInfo);
                jsonObject = AppUtils.setJson(jsonObject, userInfo);
                // A NullPointerException from the callback goes to Bugly as a custom report rather
                // than propagating.
                try {
                    if(function != null){
                        function.onResult(jsonObject);
                    }
                } catch (NullPointerException e) {
                    CrashReport.postCatchedException(new CustomReportException("当前页面:QQ授权界面错误信息:" + e.getMessage()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // String.valueOf turns a null message into the text "null" for the log.
        Log.e("error", String.valueOf(throwable.getMessage()));
        // The page gets the failure payload that UMQQAuthListener sends, so it stops waiting.
        try {
            if (function != null) {
                function.onResult(new JSONObject().put("result", "-1").put("error", "cancel"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }
}
