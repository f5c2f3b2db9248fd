/*
 * Turns push broadcasts carrying a JSON array of messages into status-bar notifications, but only
 * while a user record is stored and local notifications are on or unset. Each entry's "message"
 * field holds a title and a content string. Inside that content, a nested "u" object names a
 * target screen "s" with parameters "p". getRouter maps most targets to a route string handed to
 * MainActivity, while comment_list targets open PhotoCommentActivity instead. Both paths call
 * saveMessageClickActionUrl to store a status-update URL built from the stored user's token. After
 * all entries, the raw payload is acknowledged to the push service when an entry had type 2.
 */
package cn.com.fenrovex.darwin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.utils.NotificationUtils;
import cn.com.fenrovex.darwin.utils.UrlUtils;

import com.netease.pushservice.core.ServiceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListener extends BroadcastReceiver {
    /**
     * These fields are reassigned on every onReceive call, so they only hold values from the
     * latest broadcast; notification keeps just the last notification built.
     */
    private Context mContext;
    private ServiceManager serviceManager;
    private NotificationManager notificationManager;
    private Notification notification;
    private int requestCode;

    private String[] map_router = {
            "index_mypage.html#"
    };

    @Override
    public void onReceive(Context context, Intent serviceIntent) {
        // Login is judged only by whether the stored "user" value is non-empty; when it is empty
        // the method does nothing, and no acknowledgement is sent.
        boolean isLogin;
        UserDAO dao = new UserDAO(context);
        if (TextUtils.isEmpty(dao.readKey("user")))
            isLogin = false;
        else
            isLogin = true;
        if (isLogin) {
            mContext = context.getApplicationContext();

            // The extra is the raw JSON array text; it is kept unchanged because the
            // acknowledgement at the end sends the whole payload back.
            String message = serviceIntent.getStringExtra("message");
            Log.e("我是推送", message + ",requestCode:" + requestCode);

            // The push service is initialised with the application context on each broadcast,
            // before ackMessage can be called on it.
            serviceManager = ServiceManager.getInstance();
            serviceManager.init(mContext);
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Starts at -1 so the ack is sent only if an entry actually read a type of 2. Once an
            // entry of type 2 is read it stays 2, even if a later entry throws.
            int ackType = -1;
            try {
                // 解析返回的推送消息列表
                JSONArray messages = new JSONArray(message);
                //ローカル通知のストレージ
                String notificationPushStr = null;
                // An empty setting or "on" enables notifications; any other stored value leaves
                // notificationPushStr null, so the loop is skipped and ackType stays -1, meaning
                // no acknowledgement is sent either.
                if (TextUtils.isEmpty(dao.readKey("notificationPush")) || "on".equals(dao.readKey("notificationPush"))) {
                    //未設定の場合は通知がデフォルト
                    notificationPushStr = "on";
                }
                Log.e("我是推送", "on".equals(notificationPushStr) + "0000000000000");

                if (("on".equals(notificationPushStr)) && messages.length() > 0) {
                    for (int i = 0; i < messages.length(); i++) {
                        // Each entry has its own try, so a malformed entry is logged and skipped
                        // while later entries are still shown.
                        try {
                        JSONObject entry = messages.getJSONObject(i);
                        //先取得待確認回應的標記
                        if (ackType != 2) ackType = entry.getInt("type");
                        // The id is the last three characters of the timestamp, e.g.
                        // "1500000000123" gives 123. Timestamps sharing those digits reuse one id,
                        // so the later notification replaces the earlier one. Shorter or
                        // non-numeric timestamps throw, which skips this entry through the catch
                        // below.
                        int notificationId = Integer.parseInt(entry.optString("timestamp").substring(entry.optString("timestamp").length() - 3));
                        //通知バーより対応ページに遷移
                        JSONObject json = new JSONObject(entry.optString("message"));
                        // The content string has its newlines stripped before parsing; its "m"
                        // becomes the visible message text and its "u" is itself a JSON string
                        // that must parse, or the entry is skipped.
                        JSONObject jsonContent = new JSONObject(json.optString("content").replace("\n", ""));
                        JSONObject jsonU = new JSONObject(jsonContent.optString("u"));
                        String title = json.optString("title");
                        // MainActivity is the default target; only the comment_list case below
                        // replaces this intent.
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        if (!isLogin) {
                            dao.saveKey(context.getString(R.string.next_url), dao.readKey(context.getString(R.string.url_head)) + "index_login.html#");
                            dao.saveKey(context.getString(R.string.title_params), "{\"title\":'noTitle',\"back\":False}");
                            dao.saveKey("loadSideHtml", "0");
                        } else {
                            if ("comment_list".equals(jsonU.optString("s"))) {
                                //コメント一覧は専用画面で開く
                                JSONObject jsonPm = UrlUtils.parseParams(jsonU.optString("p"));
                                // The click-tracking URL is stored before the intent is built, so
                                // it is saved even if the user never taps the notification.
                                saveMessageClickActionUrl(context, dao, jsonPm.optString("messageId"));
                                // This new intent replaces the MainActivity one, so no messageUrl
                                // extra is set; the screen gets only the photoId from the parsed
                                // "p" parameters.
                                intent = new Intent(mContext, PhotoCommentActivity.class);
                                intent.putExtra("extraPhotoId", jsonPm.optString("photoId"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                // Every other target, including an empty "s", goes through
                                // getRouter; an exception there skips just this entry through the
                                // inner catch.
                                intent.putExtra("messageUrl", this.getRouter(context, dao, title, jsonU.optString("s"), jsonU.optString("p")));
                            }
                        }

                        //通知バー表示
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        // The shown time is the device clock at receipt in 24-hour form, e.g.
                        // "09:05", not the entry's timestamp.
                        String time = df.format(new Date(System.currentTimeMillis()));
                        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.layout_notification);
                        views.setTextViewText(R.id.tv_notification_title, context.getString(R.string.app_name));
                        views.setTextViewText(R.id.tv_notification_message, jsonContent.optString("m"));
                        views.setTextViewText(R.id.tv_time, time);
                        //auto switch notification text color by theme
                        if (NotificationUtils.isDarkNotificationTheme(mContext)) {
                            views.setInt(R.id.tv_notification_title, "setTextColor", Color.WHITE);
                        } else {
                            views.setInt(R.id.tv_notification_title, "setTextColor", Color.BLACK);
                        }

                        // The request code equals notificationId, so each id gets its own
                        // PendingIntent; with FLAG_UPDATE_CURRENT, a later entry reusing an id
                        // overwrites the earlier intent's extras as well as its notification.
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        String CHANNEL_ID = "notice_channel"; // The id of the channel.
                        Notification.Builder builder;
                        // From Android O the builder must name a channel, and the same id is used
                        // when the channel is created below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder = new Notification.Builder(mContext, CHANNEL_ID);
                        } else {
                            builder = new Notification.Builder(mContext);
                        }
                        builder.setSmallIcon(R.drawable.icon_notification_small)//通知、共通のアイコン
                                .setContentIntent(pendingIntent)
                                .setPriority(Notification.PRIORITY_MAX)
                                //コンテンツ内容領域をタップ後、通知を取り消す
                                .setAutoCancel(true)
                                .setContent(views)
                                .setDefaults(Notification.DEFAULT_ALL);

                        //OPPO端末では通知を常駐させる
                        String deviceBrand = android.os.Build.BRAND;
                        // The brand check is an exact, case-sensitive match on "OPPO"; on those
                        // devices the notification cannot be swiped away and only clears when
                        // tapped.
                        if ("OPPO".equals(deviceBrand)) {
                            builder.setOngoing(true);
                        }

                        // The channel is created again for every entry; Android keeps an existing
                        // channel's importance and light and vibration settings, so changing them
                        // here has no effect on devices that already have it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CharSequence name = "新消息";
                            String Description = "消息通知";
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                            mChannel.setDescription(Description);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.RED);
                            mChannel.enableVibration(true);
                            notificationManager.createNotificationChannel(mChannel);
                        }
                        notification = builder.build();
                        notificationManager.notify(notificationId, notification);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The whole original payload is acknowledged, not only the entries of type 2.
            if (ackType == 2) {
                //返回成功接收
                serviceManager.ackMessage(mContext, "push-domain.example", message);
            }
        }
    }


    /**
     * 通知バークリック後のページ利得
     * 推送規約：
     * 　p:パラメータ
     * 　s:ページのj-router ジャンプ規約
     */
    private String getRouter(Context context, UserDAO dao, String title, String showStatus, String params) throws Exception {
        // The route is assigned on every branch, so it is never returned empty from this method.
        String route = "";
        // Parameters are parsed before the branch, so a malformed "p" throws even when "s" is
        // empty.
        JSONObject jsonParams = UrlUtils.parseParams(params);
        // An empty target falls back to the news route without saving a click-tracking URL.
        if (TextUtils.isEmpty(showStatus)) {
            route = NewsFragment.getRouterName();
        } else {
            // Any non-empty target, including unknown ones, saves the click-tracking URL first.
            saveMessageClickActionUrl(context, dao, jsonParams.optString("messageId"));
            switch (showStatus) {
                case "news_detail":
                    // The page number is stored under "showNewsKey" and the route is still the
                    // news fragment's name.
                    dao.saveKey("showNewsKey", jsonParams.optString("pageNo"));
                    route = NewsFragment.getRouterName();
                    break;
                case "challenge_list":
                    route = "challenge_list";
                    break;
                case "challenge_detail":
                    // For challengeId "42" this gives "index_challenge.html#detail-native/42"; a
                    // missing id yields a route ending in "/", because optString returns "".
                    route = "index_challenge.html" + "#detail-native/" + jsonParams.optString("challengeId");
                    break;
                case "group_chat":
                    // This route names a chat activity plus the group id rather than an HTML page.
                    route = "ChatRoomActivity/" + jsonParams.optString("groupId");
                    break;
                case "group_detail":
                    // Unlike most routes this one starts with "/", e.g.
                    // "/index_group.html#detail/7?fromTimeLine" for groupId "7".
                    route = "/index_group.html" + "#detail/" + jsonParams.optString("groupId") + "?fromTimeLine";
                    break;
                case "achivement_list":
                    route = "index_main.html#status";
                    break;
                case "popular_list":
                    route = "index_mypage.html#popular-gallery-native";
                    break;
                case "unfollow_fans_list":
                    route = "index_friends.html#showUnFollowFans";
                    break;
                case "photo_detail":
                    route = "index_mypage.html#photo-native/" + jsonParams.optString("photoId");
                    break;
                case "apply_list":
                    route = "apply_list";
                    break;
                case "kojinpage_status":
                    route = "index_mypage.html" + "#main-native/" + jsonParams.optString("userId") + "/gallery";
                    break;
                case "evaluation_list":
                    route = "index_classevaluation.html#main-native/" + jsonParams.optString("evaluationId");
                    break;
                case "home_my_group":
                    route = "/index_mypage.html#main-native/-/gallery?fromGroup";
                    break;
                case "home_status":
                    route = "index_mypage.html#main-native/-/gallery?profile";
                    break;
                default:
                    // Unknown targets open the news route, the same as an empty target.
                    route = NewsFragment.getRouterName();
                    break;
            }
        }
        return route;
    }

    //タップした通知アクションする
    private void saveMessageClickActionUrl(Context context, UserDAO dao, String messageId) {
        try {
            // An empty messageId saves nothing, so any URL stored by an earlier message stays in
            // place.
            if (!TextUtils.isEmpty(messageId)) {
                // The stored user JSON must contain both accessToken and userId; otherwise the
                // exception is swallowed and nothing is saved.
                JSONObject jsonUser = new JSONObject(dao.readKey("user"));
                String token = jsonUser.getString("accessToken");
                String currUserId = jsonUser.getString("userId");
                TouchTeamLab teamLab = new TouchTeamLab(null);
                String actionUrl = teamLab.getMessageStatusUpdateActionUrl(token, currUserId, messageId);
                // The URL is only stored here, under the same key name as the method; nothing in
                // this class sends it.
                dao.saveKey("saveMessageClickActionUrl", actionUrl);
            }
        } catch (Exception e) {
        }
    }
}
