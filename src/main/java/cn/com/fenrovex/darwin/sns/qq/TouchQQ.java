package cn.com.fenrovex.darwin.sns.qq;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.tauth.Tencent;

import cn.com.fenrovex.darwin.application.MyApplication;

/**
 * QQ：安装检查、SDK实例和登录后的页面
 */
public class TouchQQ {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static Tencent api;

    public static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Tencent getApi() {
        if (api == null) {
            api = Tencent.createInstance(APP_ID, MyApplication.context);
        }
        return api;
    }

    /**
     * The page (under url_head) shown once QQ has signed the user in.
     */
    public static String loginPage() {
        return "index_login.html#";
    }
}
