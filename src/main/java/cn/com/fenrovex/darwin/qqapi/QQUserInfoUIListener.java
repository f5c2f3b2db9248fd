/*
 * Receives the QQ user-profile reply and answers the pending native request with the token object
 * given at construction, followed by the profile JSON. It also saves the raw profile text under
 * the qq_user key.
 */
package cn.com.fenrovex.darwin.qqapi;

import android.content.Context;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.Message;
import cn.com.fenrovex.darwin.model.SideBar;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQUserInfoUIListener implements IUiListener {

    private Context context = SideBar.activity;
    private JSONObject tokenInfo;

    public QQUserInfoUIListener(JSONObject tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    @Override
    public void onComplete(Object o) {

        System.out.println("!!!! qq user complete " + o.toString());
        try {

            JSONObject userInfoToken = new JSONObject(o.toString());

            Message msg = SideBar.activity.nativeApp.request;
            // Both objects go into the same callback, the token data first and then the profile,
            // before the message is posted.
            msg.callBackPut(tokenInfo);
            msg.callBackPut(userInfoToken);
            System.out.println(" qq callback this " + msg.callback());

            msg.nativePostMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the try block, so the profile text is saved even when parsing it as JSON
        // failed.
        UserDAO userDAO = new UserDAO(SideBar.activity);
        userDAO.saveKey(SideBar.activity.getString(R.string.qq_user), o.toString());
    }

    @Override
    public void onError(UiError uiError) {
        System.out.println("qq user error " + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
    }


}
