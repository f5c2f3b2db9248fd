package cn.com.fenrovex.darwin.wbjs;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.ui.user.UserProfileFragment;
import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;
import cn.com.fenrovex.darwin.utils.hotutils.SharedPreferencesUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's stored keys, its user, sign-out and the native feedback it asks for through "darwin". */
@RunWith(RobolectricTestRunner.class)
public class BridgeStateJobTest {
    private DarwinServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private UserDAO dao;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("webview_url", TestApp.urlHead() + "index.html")).setup();
        main = controller.get();
        dao = new UserDAO(main);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private String send(String msg, String params) throws Exception {
        return TestApp.send(main.web_view, msg, params == null ? null : new JSONObject(params));
    }

    private void waitForKey(String key, String part) throws Exception {
        for (int i = 0; i < 50 && (dao.readKey(key) == null || !dao.readKey(key).contains(part)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void pageKeepsItsStateInStoredKeys() throws Exception {
        assertNull(send("setKey", "{\"key\":\"mainpage-list\",\"value\":\"ok\"}"));
        assertEquals("ok", send("getKey", "{\"key\":\"mainpage-list\"}"));
        send("setCollection", "{\"collectionName\":\"friend-list\",\"collection\":\"[1001,1002]\"}");
        assertEquals("[1001,1002]", send("getKey", "{\"key\":\"friend-list\"}"));

        String policy = "{\"key\":\"use_policy_page_url_app\"}";
        assertEquals(TestApp.urlHead() + "index_setting.html#usePolicy", send("readConfigKey", policy));
        send("setKey", "{\"key\":\"use_policy_page_url_app\",\"value\":\"http://policy.test/p.html\"}");
        assertEquals("http://policy.test/p.html", send("readConfigKey", policy));

        // The first save starts the stored image object, the next ones add to it.
        send("saveToDarwinImage", "{\"title\":\"夕景\",\"challengeId\":7}");
        waitForKey("darwinImage", "title");
        send("saveToDarwinImage", "{\"tags\":\"海\"}");
        waitForKey("darwinImage", "tags");
        JSONObject image = new JSONObject(dao.readKey("darwinImage"));
        assertEquals("夕景", image.getString("title"));
        assertEquals("7", image.get("challengeId"));
        assertEquals("海", image.getString("tags"));

        send("listenToBack", "{\"back\":true,\"isBackTimeLine\":\"1\"}");
        assertEquals("1", dao.readKey("isBackTimeLine"));
        assertTrue(new JSONObject(dao.readKey("key_allowBack")).getBoolean("back"));
        send("listenToBack", "{\"back\":false,\"isBackTimeLine\":\"0\"}");
        assertEquals("0", dao.readKey("isBackTimeLine"));
        assertNull(dao.readKey("key_allowBack"));
    }

    @Test
    public void setUserStoresTheUserAndShowsItInTheSideMenu() throws Exception {
        String user = "{\"userId\":\"1002\",\"accessToken\":\"token-1002\",\"nickName\":\"小林\",\"photoUrl\":\"\",\"stageId\":3}";
        send("setUser", user);

        assertEquals(new JSONObject(user).toString(), dao.readKey("user"));
        assertEquals(dao.readKey("user"), dao.readKey("userParams"));
        assertEquals("小林", ((TextView) main.getSidebar().getUserItem().findViewById(R.id.profile_title)).getText().toString());
        assertEquals(main.getResources().getColor(R.color.level3), main.getSidebar().getUserItem().getImageView().getBorderColor());
        assertEquals(dao.readKey("user"), send("getUser", null));
    }

    @Test
    public void clearSignsOutClosingTheMenusAndKeepingANewSession() throws Exception {
        send("setKey", "{\"key\":\"sync_keys\",\"value\":\"[\\\"token\\\",\\\"friend-list\\\"]\"}");
        send("setKey", "{\"key\":\"token\",\"value\":\"token-1001\"}");
        send("setKey", "{\"key\":\"friend-list\",\"value\":\"ok\"}");
        send("setKey", "{\"key\":\"gallery-list\",\"value\":\"ok\"}");
        send("setKey", "{\"key\":\"sessionId\",\"value\":\"old-session\"}");
        send("showSideBar", null);
        assertTrue(main.getSidebar().getMenuState());

        send("clear", null);

        assertFalse(main.getSidebar().getMenuState());
        assertNull(dao.readKey("user"));
        assertNull(dao.readKey("token"));
        assertNull(dao.readKey("friend-list"));
        assertNull(dao.readKey("sync_keys"));
        assertEquals("ok", dao.readKey("gallery-list"));
        assertNotEquals("old-session", dao.readKey("sessionId"));
        assertEquals(32, dao.readKey("sessionId").length());
        assertEquals("1", dao.readKey("showAdvert"));
        assertEquals("1", SharedPreferencesUtils.getParam(main, MainActivity.MainGroupBanner, "0"));
    }

    @Test
    public void pageAsksForNativeFeedback() throws Exception {
        send("makeAlert", "{\"title\":\"确认\",\"message\":\"删除这张照片吗？\",\"confirmText\":\"删除\",\"cancelText\":\"取消\"}");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof SweetAlertDialog && alert.isShowing());
        assertEquals("确认", ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertEquals("删除这张照片吗？", ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        assertEquals("删除", ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button)).getText().toString());
        alert.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(alert.isShowing());

        send("makeToast", "{\"message\":\"已保存\",\"position\":\"top\",\"duration\":\"1\"}");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已保存", ((TextView) toast.getView()).getText().toString());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(main.getWindowManager().getDefaultDisplay().getHeight() / 5, toast.getYOffset());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(toast).isCancelled());
        send("makeToast", "{\"message\":\"已删除\",\"duration\":\"short\"}");
        assertEquals("已删除", TestApp.lastToast());

        send("setLoading", "{\"loading\":true}");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        send("setLoading", "{\"loading\":false}");
        assertFalse(loading.isShowing());

        // The page's own history: the shell page, then the teacher list.
        TestApp.page(main.web_view).pushEntryToHistory(TestApp.urlHead() + "index.html");
        TestApp.page(main.web_view).pushEntryToHistory(TestApp.urlHead() + "index_teacher.html");
        send("moveWeb", "{\"step\":-1}");
        assertEquals(TestApp.urlHead() + "index.html", main.web_view.getUrl());

        send("setStatistic", "{\"name\":\"挑战详情\"}");
        assertEquals("page start: 挑战详情", ShadowLog.getLogsForTag("StatService").get(ShadowLog.getLogsForTag("StatService").size() - 1).msg);
    }

    @Test
    public void changeLikeStatusChangesTheTimelineCard() throws Exception {
        send("setUser", "{\"userId\":\"1001\",\"accessToken\":\"token-1001\",\"nickName\":\"达尔文\",\"photoUrl\":\"\"}");
        send("showTimeLine", null);
        TextView likes = null;
        for (int i = 0; i < 50 && likes == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            likes = (TextView) main.findViewById(R.id.timeline_favorite);
        }
        // The newest seed photo, 5004, leads the timeline with no likes yet.
        assertEquals("0", likes.getText().toString());

        send("changeLikeStatus", "{\"likeFlg\":\"1\",\"photoId\":\"5004\",\"results\":{\"likes\":\"1\"}}");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals("1", ((TextView) main.findViewById(R.id.timeline_favorite)).getText().toString());
        assertTrue(main.findViewById(R.id.timeline_favorite_status).isSelected());
    }

    @Test
    public void unknownCommandsAndMissingParamsEndOnTheCodesErrorPaths() throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the start
        }
        String user = dao.readKey("user");

        assertNull(send("openWallet", "{}"));
        // A required param missing: the page gets no answer, nothing is stored or opened.
        assertNull(send("getKey", "{}"));
        send("setKey", "{\"value\":\"v\"}");
        assertNull(dao.readKey(""));
        // Without the refresh flag the profile still opens, with the avatar dialog asked for.
        send("showUserProfile", "{\"showChangeAvatorDialog\":\"1\"}");
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileFragment.class.getCanonicalName(), profile.getStringExtra("extra_container"));
        assertTrue(profile.getBooleanExtra(UserProfileFragment.EXTRA_SHOW_PHOTO_CHANGE, false));
        assertEquals(user, dao.readKey("user"));
        assertFalse(main.isFinishing());
    }
}
