package cn.com.fenrovex.darwin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.receiver.MyMessageIntentService;
import cn.com.fenrovex.darwin.receiver.ThirdPushPopupActivity;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: NetEase's broadcast to MessageListener, Aliyun's opened notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private DarwinServer server;
    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String content(String route, String params) throws Exception {
        String u = new JSONObject().put("s", route).put("p", params).toString();
        return new JSONObject().put("m", "小雨评论了你的照片").put("u", u).toString();
    }

    private static JSONObject entry(int type, String timestamp, String route, String params) throws Exception {
        String message = new JSONObject().put("title", "新消息").put("content", content(route, params)).toString();
        return new JSONObject().put("type", type).put("timestamp", timestamp).put("message", message);
    }

    private void push(int type, String timestamp, String route, String params) throws Exception {
        push(new JSONArray().put(entry(type, timestamp, route, params)));
    }

    private void push(JSONArray entries) {
        app.sendBroadcast(new Intent("netease.pomelo.push.canon.message").putExtra("message", entries.toString()));
        ShadowLooper.idleMainLooper();
    }

    /** The next service the app started that which accepts; those started before it are dropped. */
    private Intent started(java.util.function.Predicate<Intent> which) {
        for (Intent started; (started = shadowOf((android.app.Application) app).getNextStartedService()) != null; ) {
            if (which.test(started)) {
                return started;
            }
        }
        return null;
    }

    private Intent ack() {
        return started(intent -> intent.hasExtra("pomelo_ack_message"));
    }

    @Test
    public void aPushBecomesANotificationWhoseTapOpensItsPageAndReportsTheClick() throws Exception {
        push(2, "1714700000123", "photo_detail", "photoId=5001&messageId=7001");

        Notification notification = shadowOf(notifications).getNotification(123);
        assertEquals("notice_channel", notification.getChannelId());
        View shown = notification.contentView.apply(app, null);
        assertEquals("小雨评论了你的照片", ((TextView) shown.findViewById(R.id.tv_notification_message)).getText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("index_mypage.html#photo-native/5001", tap.getStringExtra("messageUrl"));
        Intent ack = ack();
        assertEquals("push-domain.example", ack.getStringExtra("pomelo_ack_domain"));
        assertTrue(ack.getStringExtra("pomelo_ack_message").contains("photo_detail"));

        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertTrue(TestApp.waitFor(() -> "1".equals(server.records("news").get(0).get("status").getAsString())));
        assertNull(new UserDAO(app).readKey("saveMessageClickActionUrl"));
        assertTrue(TestApp.waitFor(() -> started(intent -> "netease.pomelo.push.canon.messageservice_V1".equals(intent.getAction())
                && app.getPackageName().equals(intent.getPackage())) != null));
        main.destroy();
    }

    @Test
    public void aCommentPushOpensTheCommentsAndPushesAreShownOnlyWhenOnAndSignedIn() throws Exception {
        push(1, "1714700000456", "comment_list", "photoId=5003&messageId=7002");
        Intent tap = shadowOf(shadowOf(notifications).getNotification(456).contentIntent).getSavedIntent();
        assertEquals(PhotoCommentActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("5003", tap.getStringExtra("extraPhotoId"));
        assertNull(ack());
        push(new JSONArray().put(entry(2, "1714700000321", "photo_detail", "photoId=5001"))
                .put(entry(1, "1714700000654", "popular_list", "")));
        assertNotNull(shadowOf(notifications).getNotification(654));
        assertNotNull(ack());
        push(new JSONArray().put(entry(1, "12", "popular_list", "")).put(entry(1, "1714700000987", "popular_list", "")));
        assertNotNull(shadowOf(notifications).getNotification(987));

        new UserDAO(app).saveKey("notificationPush", "off");
        push(2, "1714700000789", "photo_detail", "photoId=5001");
        assertNull(shadowOf(notifications).getNotification(789));
        assertNull(ack());
        new UserDAO(app).saveKey("notificationPush", "on");
        new UserDAO(app).saveKey("user", null);
        push(2, "1714700000789", "photo_detail", "photoId=5001");
        assertNull(shadowOf(notifications).getNotification(789));
    }

    @Test
    public void anOpenedAliyunNotificationOpensTheSameRoutes() throws Exception {
        Intent opened = new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").putExtra("title", "新消息")
                .putExtra("extraMap", new JSONObject().put("content", content("group_chat", "groupId=2001")).toString());
        MyMessageIntentService service = Robolectric.buildService(MyMessageIntentService.class, opened).create().get();
        service.onStartCommand(opened, 0, 1);
        Intent[] started = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (started[0] = shadowOf((android.app.Application) app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("ChatRoomActivity/2001", started[0].getStringExtra("messageUrl"));
        // Started from the service, the screen needs a task of its own.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent notice = new Intent().putExtra("title", "新消息").putExtra("content", content("comment_list", "photoId=5003"));
        Robolectric.buildActivity(ThirdPushPopupActivity.class, notice).setup();
        Intent comments = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(PhotoCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("5003", comments.getStringExtra("extraPhotoId"));
    }
}
