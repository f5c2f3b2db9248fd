/*
 * Handles the result of a Weibo authorization and forwards it to a web page through a JavaScript
 * bridge callback. onStart begins a Baidu page-timing record that onComplete, onError and onCancel
 * each end under the same page name. On success the returned fields are copied into one JSON
 * object and also into a second one under renamed keys with a fixed scope list. Both are combined
 * through AppUtils.setJson and passed to the callback. Failure and cancel both show a toast and
 * send the same error payload.
 */
package cn.com.fenrovex.darwin.sns.umeng;

import android.app.Activity;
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
 * 微博登录
 */

public class UMSinaAuthListener implements UMAuthListener {

    private Activity activity;
    /**
     * Bridge callback that receives the result; when null, nothing is sent.
     */
    private WVJBWebView.WVJBResponseCallback function;

    public UMSinaAuthListener(Activity activity, WVJBWebView.WVJBResponseCallback function) {
        this.activity = activity;
        this.function = function;
    }

    /**
     * @param share_media 平台名称
     * @descrpiton 授权开始的回调
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // The page name must match the onPageEnd calls below so the timing records pair up.
        StatService.onPageStart(activity, "微博授权界面");

    }

    /**
     * @param share_media 平台名称
     * @param i           行为序号,开发者用不上
     * @param map         登录返回的信息
     * @desrpiton 登录成功的回调
     */
    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

        StatService.onPageEnd(activity, "微博授权界面");

        JSONObject sns = new JSONObject();
        Set<String> set = map.keySet();
        try {
            // Copies every key unchanged so the page also gets the raw fields as the SDK returned
            // them.
            for (String kStr : set) {
                sns.put(kStr, map.get(kStr));
            }

            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject iosObject = new JSONObject();
                // Renamed copies of the same values, e.g. "uid" becomes userID and "expires_in"
                // becomes expirationDate; put removes the key for a null value, so a field missing
                // from the map is simply absent.
                iosObject.put("userID", map.get("uid"));
                iosObject.put("accessToken", map.get("accessToken"));
                iosObject.put("access_token", map.get("access_token"));
                iosObject.put("refreshToken", map.get("refreshToken"));
                iosObject.put("expirationDate", map.get("expires_in"));
                // Fixed scope list, not taken from the map.
                iosObject.put("scope", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
                // Applied first with the raw fields, then with the renamed ones.
                jsonObject = AppUtils.setJson(jsonObject, sns);
                jsonObject = AppUtils.setJson(jsonObject, iosObject);
                if (function != null) {
                    function.onResult(jsonObject);
                }
            } catch (final NullPointerException e) {
                // 记录微博授权界面的错误信息
                CrashReport.postCatchedException(new CustomReportException("当前页面:微博授权界面" + "错误信息:" + e.getMessage()));
            }
        } catch (JSONException e) {
            // If any put fails here, the callback is never called and the page gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * @param share_media 平台名称
     * @param i           行为序号，开发者用不上
     * @param throwable   错误原因
     * @desrpiton 授权失败的回调
     */
    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        StatService.onPageEnd(activity, "微博授权界面");
        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
        // Failure and cancel send the same payload, so the page cannot tell them apart.
        sendErrorInfo();
    }

    /**
     * @param share_media 平台名称
     * @param i           行为序号
     * @descrpiton 授权取消的回调
     */
    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

        StatService.onPageEnd(activity, "微博授权界面");
        Toast.makeText(activity, "授权已取消", Toast.LENGTH_SHORT).show();
        sendErrorInfo();
    }

    /**
     * 发送错误信息
     */
    private void sendErrorInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The result code is the string "-1", not a number.
            jsonObject.put("result", "-1");
            jsonObject.put("error", "cancel");
            try {
                if (function != null) {
                    function.onResult(jsonObject);
                }
            } catch (final NullPointerException e) {
                // 记录微博授权取消或失败的错误信息
                CrashReport.postCatchedException(new CustomReportException("当前页面:微博授权取消" + "错误信息:" + e.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
