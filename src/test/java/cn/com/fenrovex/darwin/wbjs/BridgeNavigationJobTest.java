package cn.com.fenrovex.darwin.wbjs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.fenrovex.darwin.ChatExifActivity;
import cn.com.fenrovex.darwin.ChatPhotoDetailActivity;
import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.ContainerActivity;
import cn.com.fenrovex.darwin.ExifActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoCommentActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.ShowPageActivity;
import cn.com.fenrovex.darwin.ShowPhotoActivity;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.activity.ImageCropActivity;
import cn.com.fenrovex.darwin.activity.MaintanceActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.managegroup.ManageGroupActivity;
import cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumSearchFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumsFragment;
import cn.com.fenrovex.darwin.ui.teacher.RequestTeacherCommentFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.ui.user.UserProfileFragment;
import cn.com.fenrovex.darwin.ui.widget.ForceFollowDialog;
import darwinserver.DarwinServer;
import wendu.webviewjavascriptbridge.WVJBWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's navigation commands: pages in the shell, the web screens they open, and native screens with extras. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNavigationJobTest {
    private DarwinServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity main;
    private UserDAO dao;
    private String head;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
        head = TestApp.urlHead();
        main = open(MainActivity.class, new Intent().putExtra("webview_url", head + "index.html"));
        dao = new UserDAO(main);
        send(main.web_view, "setUser", "{\"userId\":\"1001\",\"accessToken\":\"token-1001\",\"nickName\":\"阿光\",\"photoUrl\":\"\"}");
        started();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String send(WVJBWebView webView, String msg, String params) throws Exception {
        return TestApp.send(webView, msg, params == null ? null : new JSONObject(params));
    }

    /** The next screen started, past the permission requests. */
    private static Intent started() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    private static Intent startedOf(Class<?> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Fragment scene() {
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void pagesMoveTheShellAround() throws Exception {
        send(main.web_view, "showPage", "{\"url\":\"index_teacher.html\"}");
        assertEquals(head + "index_teacher.html", TestApp.page(main.web_view).getLastLoadedUrl());
        assertEquals(head + "index_teacher.html", dao.readKey("next_url"));

        send(main.web_view, "showTimeLine", null);
        assertTrue(scene() instanceof TimelineFragment);
        assertEquals(View.GONE, main.web_view.getVisibility());

        send(main.web_view, "showGalleryList", "{\"isBack\":false}");
        assertTrue(scene() instanceof PhotoAlbumsFragment);

        dao.saveKey("key_show_scene_challenge_intro", "1"); // the intro was seen before
        send(main.web_view, "showChallengeList", "{\"flag\":\"fromTimeline\",\"challengeId\":\"301\",\"backUrl\":\"index.html\"}");
        assertTrue(scene() instanceof ChallengeFragment);
        assertTrue(scene().getArguments().getBoolean("locatePosition"));
        assertEquals("index.html", dao.readKey("ChallengeAnimationController_KEY_BACK_URL"));
        // Back from an upload the challenge scene is built anew, marked as a first success.
        Fragment challenge = scene();
        send(main.web_view, "showChallengeList", "{\"flag\":\"fromUpImagePage\"}");
        assertTrue(scene() instanceof ChallengeFragment && scene() != challenge);
        assertEquals("true", dao.readKey("ChallengeSuccess"));

        send(main.web_view, "showPushMessage", null);
        assertTrue(scene() instanceof NewsFragment);
        send(main.web_view, "showPushMessage", "{\"type\":\"teachers\"}");
        assertTrue(scene() instanceof NewsFragment);
        assertEquals("TEACHER", scene().getArguments().getString(NewsFragment.EXTRA_PAGE_FROM));

        send(main.web_view, "showSideBar", null);
        assertTrue(main.getSidebar().getMenuState());
        main.closeMenu();
        send(main.web_view, "showShortcutMenu", "{\"isShow\":\"0\"}");
        assertEquals(View.GONE, main.findViewById(R.id.bottom_menu).getVisibility());
        send(main.web_view, "showShortcutMenu", "{\"isShow\":\"1\"}");
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_menu).getVisibility());

        send(main.web_view, "showLogin", null);
        assertNull(dao.readKey("user"));
        assertEquals(head + "index_login.html#", TestApp.page(main.web_view).getLastLoadedUrl());
    }

    @Test
    public void showHTMLOpensEachTypeOnItsScreen() throws Exception {
        dao.saveKey("private_policy_page_url_app", "http://policy.test/privacy.html");
        String[][] cases = {
                {"{\"type\":\"userPolicy\"}", ShowPageActivity.class.getName(), head + "index_setting.html#usePolicy"},
                {"{\"type\":\"userPrivacy\"}", ShowPageActivity.class.getName(), "http://policy.test/privacy.html"},
                {"{\"type\":\"nativeUrl\",\"url\":\"index_teacher.html\"}", ShowPageActivity.class.getName(), head + "index_teacher.html"},
                {"{\"type\":\"pictureUrl\",\"url\":\"" + head + "files/p5001.jpg\"}", ShowPhotoActivity.class.getName(), head + "files/p5001.jpg?imageView&stripmeta=0&type=jpg"},
                {"{\"type\":\"browerUrl\",\"url\":\"shop.test/a\"}", Intent.ACTION_VIEW, "http://shop.test/a"},
                {"{\"type\":\"normalUrl\",\"url\":\"http://shop.test/b\",\"tmall\":true,\"app_url\":\"tmall://b\"}", Intent.ACTION_VIEW, "http://shop.test/b"},
        };
        for (String[] c : cases) {
            send(main.web_view, "showHTML", c[0]);
            Intent intent = started();
            if (Intent.ACTION_VIEW.equals(c[1])) {
                assertEquals(c[0], c[2], intent.getDataString());
            } else {
                assertEquals(c[0], c[1], intent.getComponent().getClassName());
                assertEquals(c[0], c[2], dao.readKey("show_page_url"));
            }
        }

        // An outside page with its title: the native title bar, the page, and a "darwin" handler of its own.
        send(main.web_view, "listenToBack", "{\"back\":true}");
        send(main.web_view, "showHTML", "{\"type\":\"normalUrl\",\"url\":\"http://shop.test/c\",\"title\":\"活动\"}");
        ShowPageActivity page = open(ShowPageActivity.class, startedOf(ShowPageActivity.class));
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar_exif).getVisibility());
        assertEquals("活动", ((TextView) page.findViewById(R.id.exif_title_bar_text_only)).getText().toString());
        assertEquals("http://shop.test/c", TestApp.page(page.getWebview()).getLastLoadedUrl());
        send(main.web_view, "listenToBack", "{\"back\":false}");
        String mainBefore = TestApp.page(main.web_view).getLastEvaluatedJavascript();
        assertEquals(head, send(page.getWebview(), "getKey", "{\"key\":\"url_head\"}"));
        assertEquals(mainBefore, TestApp.page(main.web_view).getLastEvaluatedJavascript());

        // Back closes the page (the app stays in front) and restores the back listening of the page below.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        opened.get(opened.size() - 1).pause().stop().destroy();
        opened.remove(opened.size() - 1);
        assertTrue(new JSONObject(dao.readKey("key_allowBack")).getBoolean("back"));
    }

    @Test
    public void exifButtonOfAPictureOpensItsShootingInfo() throws Exception {
        send(main.web_view, "showHTML", "{\"type\":\"pictureUrl\",\"url\":\"" + head + "files/p5001.jpg\",\"title\":\"雨后的胡同\","
                + "\"hasExif\":true,\"exifUrl\":\"index_challenge.html#challeng_exif/5001\"}");
        ShowPhotoActivity photo = open(ShowPhotoActivity.class, startedOf(ShowPhotoActivity.class));
        View exif = photo.findViewById(R.id.exif_button_only);
        assertEquals(View.VISIBLE, exif.getVisibility());
        exif.performClick();

        ExifActivity info = open(ExifActivity.class, startedOf(ExifActivity.class));
        WVJBWebView web = (WVJBWebView) info.findViewById(R.id.exif_web_view);
        assertEquals(head + "index_challenge.html#challeng_exif/5001", TestApp.page(web).getLastLoadedUrl());
        assertEquals("拍摄信息", ((TextView) info.findViewById(R.id.main_title_bar_text_only)).getText().toString());
        assertEquals("1", dao.readKey("exif_bar"));
        assertEquals("true", send(web, "getKey", "{\"key\":\"hasExif\"}"));
    }

    @Test
    public void chatPhotoExifButtonOpensItsShootingInfo() throws Exception {
        send(main.web_view, "showGroupImages", "{\"groupId\":\"2001\",\"photoUrlArray\":{\"photoUrl\":\"" + head + "files/p5001.jpg\","
                + "\"messageId\":\"9003\",\"chatKbn\":\"2\",\"photoId\":\"5001\"}}");
        ChatPhotoDetailActivity detail = open(ChatPhotoDetailActivity.class, startedOf(ChatPhotoDetailActivity.class));
        View exif = detail.findViewById(R.id.exif_button_only);
        for (int i = 0; i < 50 && exif.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        exif.performClick();

        Intent intent = startedOf(ChatExifActivity.class);
        assertEquals(head + "index_teacher.html#teacher-exif/1/exif", intent.getStringExtra("exifUrl"));
        ChatExifActivity info = open(ChatExifActivity.class, intent);
        WVJBWebView web = (WVJBWebView) info.findViewById(R.id.exif_web_view);
        assertEquals(intent.getStringExtra("exifUrl"), TestApp.page(web).getLastLoadedUrl());
        assertTrue(send(web, "getKey", "{\"key\":\"teacherExifInfo\"}").contains("EOS"));
        assertEquals("1", dao.readKey("exif_bar"));
    }

    @Test
    public void showHTMLWithMenuOpensAPageWithTheMenusUntilBackToMain() throws Exception {
        send(main.web_view, "listenToBack", "{\"back\":true}");
        send(main.web_view, "showHTMLWithMenu", "{\"url\":\"index_group.html#detail/2001\"}");
        ShowHtmlWithMenuActivity page = open(ShowHtmlWithMenuActivity.class, startedOf(ShowHtmlWithMenuActivity.class));
        assertEquals(head + "index_group.html#detail/2001", TestApp.page(page.getWebview()).getLastLoadedUrl());
        send(page.getWebview(), "listenToBack", "{\"back\":false}");

        send(page.getWebview(), "showSideBar", null);
        assertTrue(page.getSidebar().getMenuState());
        assertFalse(main.getSidebar().getMenuState());

        send(page.getWebview(), "backToMain", null);
        assertTrue(page.isFinishing());
        assertNull(page.getWebview());
        opened.get(opened.size() - 1).pause().stop().destroy();
        opened.remove(opened.size() - 1);
        assertTrue(new JSONObject(dao.readKey("key_allowBack")).getBoolean("back"));
    }

    @Test
    public void backToBeforeClosesTheSecondPageAndAsksToFollow() throws Exception {
        dao.saveKey("must_follow", "0");
        dao.saveKey("follow_count", "5");
        send(main.web_view, "showHTML", "{\"type\":\"nativeUrl\",\"url\":\"index_mypage.html#setting\"}");
        ShowPageActivity page = open(ShowPageActivity.class, startedOf(ShowPageActivity.class));

        // The app's own page brings its own toolbar.
        assertEquals(View.GONE, page.findViewById(R.id.title_bar_exif).getVisibility());
        send(page.getWebview(), "backToBefore", "{\"type\":\"\",\"hasNav\":true}");
        assertTrue(page.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceFollowDialog && dialog.isShowing());
        dialog.findViewById(R.id.button_1).performClick();

        // The recommend page opens as the app's own page, in the web view.
        ShowPageActivity recommend = open(ShowPageActivity.class, startedOf(ShowPageActivity.class));
        assertEquals(head + "index_login.html#recommend_personal/15", TestApp.page(recommend.getWebview()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, recommend.getWebview().getVisibility());
    }

    @Test
    public void maintenancePageReplacesTheShell() throws Exception {
        send(main.web_view, "showMaintenancePage", null);
        startedOf(MaintanceActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void faceImageOpensTheZoomablePopup() throws Exception {
        send(main.web_view, "showFaceImg", "{\"photoUrl\":\"" + head + "files/u1001.jpg\"}");
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.imagescale_img));
    }

    @Test
    public void screensOpenWithTheirExtras() throws Exception {
        Object[][] cases = {
                {"showUserProfile", "{\"isNeedRefresh\":\"1\",\"showChangeAvatorDialog\":\"0\"}", ContainerActivity.class,
                        "extra_container", UserProfileFragment.class.getName(), UserProfileFragment.EXTRA_REFRESH, true,
                        UserProfileFragment.EXTRA_SHOW_PHOTO_CHANGE, false},
                {"requestTeacherComment", "{\"teacherId\":\"1003\",\"requestPhotoId\":\"5001\"}", ContainerActivity.class,
                        "extra_container", RequestTeacherCommentFragment.class.getName(), "teacherId", "1003", "selectedPhotoId", "5001"},
                {"showComment", "{\"photoId\":\"5001\",\"isSwiper\":\"1\"}", PhotoCommentActivity.class, "extraPhotoId", "5001", "isSwiper", "1"},
                {"showManageGroupMemberList", "{\"groupId\":\"2001\"}", ManageGroupActivity.class, "groupId", "2001"},
                {"showJoinGroupMemberList", "{}", ManageJoinGroupMemActivity.class},
                {"showGroupChat", "{\"groupId\":\"2001\",\"isCreate\":\"0\",\"isPush\":\"1\"}", ChatRoomActivity.class,
                        "groupId", "2001", "isCreate", "0", "isPush", "1"},
                {"showGallerySearch", "{\"searchStr\":\"街拍\"}", PhotoAlbumSearchFragment.class, "searchStr", "街拍"},
                {"imageCrop", "{\"imageUrl\":\"" + head + "files/p5001.jpg\",\"setLogoLocation\":\"splash\"}", ImageCropActivity.class,
                        "extra_imageurl", head + "files/p5001.jpg", "extra_from", "splash"},
        };
        for (Object[] c : cases) {
            send(main.web_view, (String) c[0], (String) c[1]);
            Intent intent = startedOf((Class<?>) c[2]);
            for (int i = 3; i < c.length; i += 2) {
                assertEquals(c[0] + " " + c[i], c[i + 1], intent.getExtras().get((String) c[i]));
            }
        }
        assertEquals(head + "index.html", TestApp.page(main.web_view).getLastLoadedUrl());

        send(main.web_view, "showGroupImages", "{\"groupId\":\"2001\",\"photoUrlArray\":{\"photoUrl\":\"p.jpg\",\"messageId\":\"9002\","
                + "\"chatKbn\":\"1\",\"photoId\":\"\"}}");
        startedOf(ChatPhotoDetailActivity.class);
        assertEquals("2001", ChatPhotoDetailActivity.EXTRA_GROUP_ID);
        assertEquals("9002", ChatPhotoDetailActivity.EXTRA_MESSAGE_ID);
        assertEquals("1", ChatPhotoDetailActivity.EXTRA_CHAT_KBT);
        assertTrue(ChatPhotoDetailActivity.EXTRA_MORE_FLAG);

        // A new group opens its chat room over the group timeline.
        send(main.web_view, "showGroupChat", "{\"groupId\":\"2002\",\"isCreate\":\"1\"}");
        assertEquals("2002", startedOf(ChatRoomActivity.class).getStringExtra("groupId"));
        assertEquals(head + "index_group.html#timeline", TestApp.page(main.web_view).getLastLoadedUrl());
        // Back from a page to the chat room it came from.
        dao.saveKey("CHAT_GROUP_ID", "2001");
        send(main.web_view, "showGroupChat", "{\"isBack\":\"3\",\"isPush\":\"1\"}");
        Intent room = startedOf(ChatRoomActivity.class);
        assertEquals("2001", room.getStringExtra("groupId"));
        assertEquals(1, room.getIntExtra("historyback", 0));
        assertEquals("1", dao.readKey("isPush"));
        // Back out of the chat: the timeline when the shell is the task's root, else the screen closes.
        send(main.web_view, "showGroupChat", "{\"isBack\":\"1\"}");
        assertTrue(scene() instanceof TimelineFragment);
        assertFalse(main.isFinishing());
        shadowOf(main).setIsTaskRoot(false);
        send(main.web_view, "showGroupChat", "{\"isBack\":\"2\"}");
        assertTrue(main.isFinishing());
        Intent operation = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cn.com.fenrovex.darwin.ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION", operation.getAction());
        assertEquals(1, operation.getIntExtra(ChatRoomActivity.EXTRA_OPERATION_TYPE, 0));
        shadowOf(main).resetIsFinishing();
        send(main.web_view, "backFromImgUploadEdit", null);
        assertTrue(main.isFinishing());

        // A crop without its picture is refused with the code's own message.
        shadowOf(main).resetIsFinishing();
        send(main.web_view, "imageCrop", "{\"setLogoLocation\":\"splash\"}");
        assertNull(started());
        assertEquals("图片url不能为空！！！", ShadowLog.getLogsForTag("JsMessageExecuteCenter").get(0).msg);
    }

    @Test
    public void imageCropAnswersThePageWithTheCropFrame() throws Exception {
        send(main.web_view, "imageCrop", "{\"imageUrl\":\"" + head + "files/p5001.jpg\",\"setLogoLocation\":\"\"}");
        ImageCropActivity crop = open(ImageCropActivity.class, startedOf(ImageCropActivity.class));
        CropImageView frame = (CropImageView) crop.findViewById(R.id.imagecrop_img);
        for (int i = 0; i < 50 && frame.getCroppedImage() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        crop.findViewById(R.id.imagecrop_confirm).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(crop.isFinishing());
        String script = TestApp.page(main.web_view).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("timelineConfig") && script.contains("crop="));
    }
}
