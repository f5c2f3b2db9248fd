/*
 * Handles the result of a QQ login. It parses the JSON the SDK returns, sets the access token,
 * expiry and openid on the shared Tencent API object, and then answers the pending native request
 * held by SideBar.activity. If the stored social login status already reads "login", that request
 * is answered at once with the token data alone. Otherwise a user-info call is started, and
 * QQUserInfoUIListener answers the request later with the token plus the profile.
 */
package cn.com.fenrovex.darwin.qqapi;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.Message;
import cn.com.fenrovex.darwin.model.SideBar;
import cn.com.fenrovex.darwin.sns.qq.TouchQQ;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginListener implements IUiListener {

    public MainActivity activity;

    public QQLoginListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete(Object o) {


        try {

            JSONObject loginInfo = new JSONObject(o.toString());
            // A response without login_cost makes getString throw JSONException, so it ends in the
            // catch block and is only logged.
            if (loginInfo.getString("login_cost") != null) {
                Tencent tencent = TouchQQ.getApi();

                tencent.setAccessToken(loginInfo.getString("access_token"), loginInfo.getString("expires_in"));
                tencent.setOpenId(loginInfo.getString("openid"));


                // This is the request that is still waiting for an answer; it is answered below or
                // by the user-info listener.
                Message msg = SideBar.activity.nativeApp.request;

                UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
                // The token fields are renamed to accessToken, openId and expirationDate for the
                // callback, and expires_in is passed on as the SDK's string.
                JSONObject tokenInfo = new JSONObject();
                tokenInfo.put("accessToken",loginInfo.getString("access_token"));
                tokenInfo.put("openId", loginInfo.getString("openid"));
                tokenInfo.put("expirationDate", loginInfo.getString("expires_in"));
                UserDAO userDAO = new UserDAO(activity);
                // Already logged in: answer with the token only; otherwise fetch the user info first
                if (userDAO.readKey(activity.getString(R.string.social_login_status)).equals("login")){
                    msg.callBackPut(tokenInfo);
                    msg.nativePostMessage();
                }else {

                    userInfo.getUserInfo(new QQUserInfoUIListener(tokenInfo));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }
}
