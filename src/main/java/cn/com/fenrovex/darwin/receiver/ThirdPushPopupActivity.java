/*
 * Activity the push SDK shows when a system or third-party channel notification is opened, routing
 * the tap much as the message service does. onSysNoticeOpened checks the stored "user" record and
 * the "notificationPush" switch. It then reads the router JSON from the "content" entry of
 * extraMap. A comment push opens PhotoCommentActivity; any other push opens MainActivity with a
 * "messageUrl" extra built by getRouter. saveMessageClickActionUrl stores a per-message status URL
 * in UserDAO along the way. The context field is set in onCreate and reset at the start of each
 * callback.
 */
package cn.com.fenrovex.darwin.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoCommentActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.utils.UrlUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来处理系统通知或者第三方通道消息被打开时的弹出Activity。
 *
 */
public class ThirdPushPopupActivity extends AndroidPopupActivity {
    final String TAG = "ThirdPushPopupActivity";
    /**
     * Holds this activity, then the application context once the user is found to be logged in;
     * the helpers receive whichever value it holds at that moment.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * SDK接收SysNotice会回调该方法
     * @param title 标题
     * @param summary 内容
     * @param extraMap 额外参数
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        Log.e(TAG, "Receive ThirdPush notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        // Reset to the activity so each callback starts from it, even after an earlier call
        // switched the field to the application context.
        context = this;
        UserDAO userDAO = new UserDAO(context);
        // 登录状态
        boolean isLogin = false;
        String result = userDAO.readKey("user");
        if (!TextUtils.isEmpty(result)) {
            isLogin = true;
        }

        // 现在登录了
        if (isLogin) {

            // From here on, intents, resources and the helpers use the application context.
            context = context.getApplicationContext();
            // 获取保存在数据库的推送开关标志位
            boolean canPush = false;
            String notificationPush = userDAO.readKey("notificationPush");
            if (TextUtils.isEmpty(notificationPush) || "on".equals(notificationPush)) {
                canPush = true;
            }
            Log.e("我是推送", canPush + "0000000000000");
            // The payload arrives as a map, so "content" is read directly; an empty map or a
            // missing key opens nothing. extraMap must not be null, since size() is called outside
            // the try.
            if (canPush && extraMap.size() > 0 && extraMap.containsKey("content")) {
                try{
                    // Newlines are stripped before parsing; the content's "u" field is a nested
                    // JSON string holding the router ("s" target, "p" parameters).
                    JSONObject content = new JSONObject(extraMap.get("content").replace("\n",""));
                    JSONObject router = new JSONObject(content.optString("u"));
                    Intent intent = new Intent(context, MainActivity.class);
                    // No NEW_TASK is needed here because startActivity below is called on this
                    // activity, not on a service.
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // 没登陆的时候
                    if (!isLogin) {
                        userDAO.saveKey(context.getString(R.string.next_url),
                                userDAO.readKey(context.getString(R.string.url_head)) + "index_login.html#");
                        userDAO.saveKey(context.getString(R.string.title_params), "{\"title\":'noTitle',\"back\":False}");
                        userDAO.saveKey("loadSideHtml", "0");
                    }else if("comment_list".equals(router.optString("s"))){//如果推送类型为评论
                        // 评论的
                        JSONObject param = UrlUtils.parseParams(router.optString("p"));
                        // The message id comes from the "p" string parsed by UrlUtils, and the
                        // click URL is saved before the comment screen is started.
                        saveMessageClickActionUrl(context, userDAO, param.optString("messageId"));
                        intent = new Intent(context,PhotoCommentActivity.class);
                        intent.putExtra("extraPhotoId",param.optString("photoId"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }else {
                        // getRouter ignores title; if it throws, the catch blocks below print the
                        // error and nothing starts.
                        intent.putExtra("messageUrl", getRouter(context, userDAO, title, router.optString("s"),
                                router.optString("p")));
                    }
                    // Reached only when every parse above succeeded; otherwise the exception is
                    // printed and the tap has no effect.
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the router name to a page path or a native route name, matching the message service's
     * table. An empty or unknown name yields NewsFragment's route, and only a non-empty name saves
     * a click URL. For example, "challenge_detail" with challengeId 7 gives
     * "index_challenge.html#detail-native/7". A missing parameter becomes "" through optString.
     */
    private String getRouter(Context context, UserDAO userDAO, String title, String routerName, String param) throws Exception{
        String url = "";
        JSONObject jsonObject = UrlUtils.parseParams(param);
        if(TextUtils.isEmpty(routerName)){
            url = NewsFragment.getRouterName();
        }else{
            saveMessageClickActionUrl(context, userDAO, jsonObject.optString("messageId"));
            switch (routerName){
                case "home_my_group":
                    url = "/index_mypage.html#main-native/-/gallery?fromGroup";
                    break;
                case "home_status":
                    url = "index_mypage.html#main-native/-/gallery?profile";
                    break;
                case "kojinpage_status":
                    url = "index_mypage.html#main-native/" + jsonObject.optString("userId") + "/gallery";
                    break;
                case "popular_list":
                    url = "index_mypage.html#popular-gallery-native";
                    break;
                case "photo_detail":
                    url = "index_mypage.html#photo-native/" + jsonObject.optString("photoId");
                    break;
                case "apply_list":
                    url = "apply_list";
                    break;
                case "news_detail":
                    // Stores the page number for the news screen to read, then routes to that
                    // screen.
                    userDAO.saveKey("showNewsKey",jsonObject.optString("pageNo"));
                    url = NewsFragment.getRouterName();
                    break;
                case "challenge_list":
                    url = "challenge_list";
                    break;
                case "challenge_detail":
                    url = "index_challenge.html#detail-native/" + jsonObject.optString("challengeId");
                    break;
                case "evaluation_list":
                    url = "index_classevaluation.html#main-native/" + jsonObject.optString("evaluationId");
                    break;
                case "achivement_list":
                    url = "index_main.html#status";
                    break;
                case "unfollow_fans_list":
                    url = "index_friends.html#showUnFollowFans";
                    break;
                case "group_detail":
                    url = "/index_group.html#detail/" + jsonObject.optString("groupId") + "?fromTimeLine";
                    break;
                case "group_chat":
                    // Route names such as this one and "apply_list" are not HTML paths;
                    // MainActivity receives them exactly as built here.
                    url = "ChatRoomActivity/" + jsonObject.optString("groupId");
                    break;
                default:
                    url = NewsFragment.getRouterName();
                    break;
            }
        }
        return url;
    }

    /**
     * Builds a status-update URL from the stored user's accessToken and userId plus the message
     * id, and saves it under "saveMessageClickActionUrl". Only a null id is skipped, so an empty
     * id still builds and saves a URL. Any failure reading the user JSON is swallowed, and any
     * earlier saved value is left as it was.
     */
    private void saveMessageClickActionUrl(Context context,UserDAO userDAO,String messageId){
        // 统计消息使用
        if(messageId != null) {
            try{
                //保存用于点击之后访问
                JSONObject user = new JSONObject(userDAO.readKey("user"));
                String accessToken = user.getString("accessToken");
                String userId = user.getString("userId");

                TouchTeamLab touchTeamLab = new TouchTeamLab(null);
                String url = touchTeamLab.getMessageStatusUpdateActionUrl(accessToken, userId, messageId);
                userDAO.saveKey("saveMessageClickActionUrl", url);
            }catch (Exception e){

            }
        }
    }
}
