package cn.com.fenrovex.darwin.sns.wechat;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.com.fenrovex.darwin.application.MyApplication;

/**
 * 微信：SDK实例和登录请求
 */
public class TouchWeChat {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static IWXAPI api;

    public TouchWeChat(Activity activity) {
        register(activity.getApplicationContext());
    }

    public static IWXAPI getApi() {
        if (api == null) {
            register(MyApplication.context);
        }
        return api;
    }

    private static void register(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID);
    }

    /**
     * The sign-in request; WeChat answers to wxapi.WXEntryActivity.
     */
    public SendAuth.Req sendAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "darwin_wechat_login";
        return req;
    }
}
