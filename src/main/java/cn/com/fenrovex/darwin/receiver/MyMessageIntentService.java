/*
 * Handles push callbacks, where most overrides only log and the tap on a notification decides
 * which screen opens. onNotificationOpened reads the stored "user" record and the
 * "notificationPush" switch through UserDAO. It then parses the extraMap JSON and takes a router
 * object from the nested "content" → "u" strings, whose "s" names the target and "p" holds its
 * parameters. A "comment_list" target opens PhotoCommentActivity with the photo id. Any other
 * target is mapped by getRouter to a URL or route name and passed to MainActivity as "messageUrl".
 * On the way, saveMessageClickActionUrl may store a per-message status URL in UserDAO.
 */
package cn.com.fenrovex.darwin.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoCommentActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.utils.UrlUtils;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only onNotificationOpened changes state or starts anything; the other callbacks write a log line
 * and return.
 */
public class MyMessageIntentService extends AliyunMessageIntentService {


  /**
   * 通知接收的回调
   * @param context
   * @param title 标题
   * @param summary 内容
   * @param extraMap 额外参数
   */
  @Override
  protected void onNotification(Context context, String title, String summary,
      Map<String, String> extraMap) {
    Log.e("MyMessageIntentService", "收到一条推送通知 ： " + title + ", summary:" + summary);
  }

  /**
   * 消息接收的回调
   * @param context
   * @param cPushMessage
   */
  @Override
  protected void onMessage(Context context, CPushMessage cPushMessage) {
    Log.e("MyMessageIntentService", "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:"
        + cPushMessage.getContent());
  }

  /**
   * 从通知栏打开通知的扩展处理
   * @param context
   * @param title 标题
   * @param summary 内容
   * @param extraMap 额外参数
   */
  @Override
  protected void onNotificationOpened(Context context, String title, String summary,
      String extraMap) {
    Log.e("MyMessageIntentService",
        "onNotificationOpened ：  " + ": " + title + " : " + summary + " : " + extraMap);

    // A non-empty stored "user" value counts as logged in; with no such value the tap is ignored
    // and nothing opens.
    UserDAO userDAO = new UserDAO(context);
    // 登录状态
    boolean isLogin = false;
    String result = userDAO.readKey("user");
    if (!TextUtils.isEmpty(result)) {
      isLogin = true;
    }

    // 现在登录了
    if (isLogin) {
      JSONObject alert = null;
      try {
        // A malformed extraMap is only printed, leaving alert null, which the check below turns
        // into no navigation.
        alert = new JSONObject(extraMap);
      } catch (JSONException e1) {
        e1.printStackTrace();
      }

      // 获取保存在数据库的推送开关标志位
      boolean canPush = false;
      String notificationPush = userDAO.readKey("notificationPush");
      // The switch defaults to on: a missing or empty value or "on" allows navigation, and any
      // other stored value blocks it, e.g. "off" gives canPush false.
      if (TextUtils.isEmpty(notificationPush) || "on".equals(notificationPush)) {
        canPush = true;
      }
      Log.e("我是推送", canPush + "0000000000000");
      // isNull is true for a missing key or a JSON null, so a payload without "content" opens
      // nothing.
      if (canPush && alert != null && !alert.isNull("content")) {
        JSONObject router;
        try {
          String contentStr = alert.optString("content");
          // "content" is itself a JSON string, and its "u" field is another JSON string holding
          // the router; any parse failure jumps to the catch blocks and nothing starts.
          JSONObject content = new JSONObject(contentStr);
          router = new JSONObject(content.optString("u"));
          Intent intent = new Intent(context, MainActivity.class);
          // NEW_TASK is required because this start comes from a service context rather than an
          // activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

          // 没登陆的时候
          if (!isLogin) {
            userDAO.saveKey(context.getString(R.string.next_url),
                userDAO.readKey(context.getString(R.string.url_head)) + "index_login.html#");
            userDAO.saveKey(context.getString(R.string.title_params), "{\"title\":'noTitle',\"back\":False}");
            userDAO.saveKey("loadSideHtml", "0");
          } else if ("comment_list".equals(router.optString("s"))) {//如果推送类型为评论
            // 评论的
            JSONObject param = UrlUtils.parseParams(router.optString("p"));
            // The message id comes from the "p" string parsed by UrlUtils, and the click URL is
            // saved before the screen opens.
            saveMessageClickActionUrl(context, userDAO, param.optString("messageId"));

            // Replaces the MainActivity intent, so the comment screen opens with only NEW_TASK and
            // gets the photo id as "extraPhotoId".
            intent = new Intent(context, PhotoCommentActivity.class);
            intent.putExtra("extraPhotoId", param.optString("photoId"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          } else {
            // getRouter ignores title; a failure inside it is caught below and nothing starts.
            intent.putExtra("messageUrl", getRouter(context, userDAO, title, router.optString("s"),
                router.optString("p")));
          }
          // Reached only when every parse above succeeded; any exception is printed and the tap
          // has no effect.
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
   * 通知删除回调
   * @param context
   * @param messageId
   */
  @Override
  protected void onNotificationRemoved(Context context, String messageId) {
    Log.e("MyMessageIntentService", "onNotificationRemoved ： " + messageId);
  }

  /**
   * 无动作通知点击回调
   * @param context
   * @param title 标题
   * @param summary 内容
   * @param extraMap 额外参数
   */
  @Override
  protected void onNotificationClickedWithNoAction(Context context, String title, String summary,
      String extraMap) {
    Log.e("MyMessageIntentService",
        "onNotificationClickedWithNoAction ：  " + ": " + title + " : " + summary + " : "
            + extraMap);
  }

  /**
   * 应用处于前台时收到通知的回调
   * @param context
   * @param title 标题
   * @param summary 内容
   * @param openType 打开方式
   * @param openActivity 应用打开自己的Activity时的Activity路径
   * @param openUrl 打开URL
   */
  @Override
  protected void onNotificationReceivedInApp(Context context, String title, String summary,
      Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    Log.e("MyMessageIntentService",
        "onNotificationReceivedInApp ：  " + ": "+ title + " : " + summary + "  " + extraMap + " : "
            + openType + " : " + openActivity + " : " + openUrl);
  }

  /**
   * Maps a router name to a page path or a native route name. An empty name yields NewsFragment's
   * route without saving a click URL; any other name saves one first, and unknown names also fall
   * back to NewsFragment's route. For example, "photo_detail" with parameters holding photoId 42
   * gives "index_mypage.html#photo-native/42". optString yields "" for a missing key, so a missing
   * userId for "kojinpage_status" gives "index_mypage.html#main-native//gallery".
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
          // Some cases return plain names such as "apply_list" or "ChatRoomActivity/<groupId>"
          // instead of HTML paths; MainActivity receives them exactly as built here.
          url = "apply_list";
          break;
        case "news_detail":
          // Stores the page number for the news screen to read, then routes to that screen.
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
          url = "/index_group.html#detail/" + jsonObject.optString("groupId") + "?fromTimeLine" ;
          break;
        case "group_chat":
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
   * Builds a status-update URL from the stored user's accessToken and userId plus the message id,
   * and saves it under "saveMessageClickActionUrl" for use after the click. An empty or null id
   * skips all of this. A missing user record or field throws inside the try; the exception is
   * swallowed and any previously saved URL stays as it was.
   */
  private void saveMessageClickActionUrl(Context context,UserDAO userDAO,String messageId){
    // 统计消息使用
    if(!TextUtils.isEmpty(messageId)) {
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
