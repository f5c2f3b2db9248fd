/*
 * Handles a QQ SDK completion result that carries login fields. It sets the access token and
 * openid on the shared Tencent object, requests the user profile, and shows the QQ login page on
 * the UI thread. The profile reply goes to QQUserInfoUIListener, which receives the SDK's raw JSON
 * rather than a renamed token object.
 */
package cn.com.fenrovex.darwin.qqapi;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowPage;
import cn.com.fenrovex.darwin.sns.qq.TouchQQ;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareListener implements IUiListener {

    public MainActivity activity;

    public QQShareListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete(Object o) {
        try {

            JSONObject loginInfo = new JSONObject(o.toString());
            System.out.println("!!!! it's share " + o.toString());

            System.out.println(loginInfo.getString("login_cost") == null);
            if (loginInfo.getString("login_cost") != null) {
                Tencent tencent = TouchQQ.getApi();

                // No expiry is passed here, unlike the login listener, which passes expires_in.
                tencent.setAccessToken(loginInfo.getString("access_token"), null);
                tencent.setOpenId(loginInfo.getString("openid"));

                UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());



                userInfo.getUserInfo(new QQUserInfoUIListener(loginInfo));
                // Showing a page touches views, so it is posted to the UI thread; it does not wait
                // for the profile request started above.
                activity.runOnUiThread(new RunnableShowPage(activity, TouchQQ.loginPage()));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {

        System.out.println("!!!!! share error");
    }

    @Override
    public void onCancel() {
        System.out.println("!!!!! share cancel");
    }

}
