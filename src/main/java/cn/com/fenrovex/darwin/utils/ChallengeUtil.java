/*
 * Decides where to go after a challenge flow and posts a ShowScene on EventBus: either the first
 * sidebar page as a fresh web load or one history-back step. The isBackTimeLine key is one-shot
 * and is cleared on every call.
 */
package cn.com.fenrovex.darwin.utils;

import android.app.Activity;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;

import org.greenrobot.eventbus.EventBus;

public class ChallengeUtil {

    public static void checkNextScene(UserDAO userDAO, Activity activity) {

        String url = userDAO.readKey("ChallengeAnimationController_KEY_BACK_URL");
        ShowScene showScene = new ShowScene(null);
        String isBackTimeLine = userDAO.readKey("isBackTimeLine");
        // Cleared before the check, so the flag applies to this call only.
        userDAO.saveKey("isBackTimeLine", null);
        // 需要返回时间线或者没有返回地址时，显示侧边栏第一个页面
        if ((isBackTimeLine != null && "true".equals(isBackTimeLine))
                || url == null || url.trim().length() == 0) {

            url = ISidebar.url[0];
            showScene.showType = ShowScene.SHOW_TYPE_WEB;
            showScene.target = url;
            showScene.forceFresh = true;
            // Any target other than "TimelineFragment" is treated as a relative web path and
            // prefixed with the value stored under the url_head string key.
            if (!"TimelineFragment".equals(showScene.target)) {
                showScene.target = userDAO.readKey(activity.getString(R.string.url_head)) + showScene.target;
            }
        } else {
            showScene.showType = ShowScene.SHOW_TYPE_HISTORY_BACK;
        }

        EventBus.getDefault().post(showScene);
    }
}
