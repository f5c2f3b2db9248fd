package cn.com.fenrovex.darwin;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.widget.AdvertisementPopup;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shell: MainActivity lands on the page a push route or a link names, and follows sign-out, profile and campaigns. */
@RunWith(RobolectricTestRunner.class)
public class WebShellJobTest {
    private DarwinServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    private MainActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("darwin://open?" + query));
    }

    private static String loaded(MainActivity main) {
        return TestApp.page(main.web_view).getLastLoadedUrl();
    }

    private static void pageFinished(MainActivity main) {
        TestApp.page(main.web_view).getWebViewClient().onPageFinished((android.webkit.WebView) main.web_view.getView(), loaded(main));
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    @Test
    public void aPushRouteOpensItsScreenOnAColdStartAndWhileRunning() throws Exception {
        TestApp.signIn();
        MainActivity main = start(new Intent().putExtra("messageUrl", "index_mypage.html#photo-native/5001"));
        assertEquals(TestApp.urlHead() + "index_mypage.html#photo-native/5001", loaded(main));
        assertEquals(View.VISIBLE, main.web_view.getVisibility());

        controller.newIntent(new Intent().putExtra("messageUrl", "ChatRoomActivity/88"));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("88", chat.getStringExtra("groupId"));
        assertEquals("notification", chat.getStringExtra("extraFrom"));

        controller.newIntent(new Intent().putExtra("messageUrl", "apply_list"));
        assertEquals(ManageJoinGroupMemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        controller.newIntent(new Intent().putExtra("messageUrl", NewsFragment.getRouterName()));
        ShadowLooper.idleMainLooper();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);
        assertEquals(View.GONE, main.web_view.getVisibility());
    }

    @Test
    public void aLinkOpensItsPageAndSignedOutTheLoginPage() throws Exception {
        MainActivity main = start(link("screenName=sp_detail&photoId=5001"));
        assertEquals(TestApp.urlHead() + "index_login.html#", loaded(main));

        TestApp.signIn();
        controller.newIntent(link("screenName=sp_user&userId=1002"));
        assertEquals(TestApp.urlHead() + "index_mypage.html#main-native/1002/gallery?from=timeline", loaded(main));
        controller.newIntent(link("screenName=sp_group&groupId=7"));
        assertEquals(TestApp.urlHead() + "index_group.html#detail/7?from=timeline", loaded(main));
    }

    @Test
    public void aLostSignInClearsTheUserUnbindsPushAndShowsTheLoginPage() throws Exception {
        final UserDAO dao = new UserDAO(RuntimeEnvironment.getApplication());
        dao.saveKey("user", new JSONObject().put("userId", "1001").put("accessToken", "expired").put("nickName", "阿光").toString());
        // A link with no screen opens the timeline, whose server calls answer 401 for the expired token.
        MainActivity main = start(link(""));
        waitFor(() -> dao.readKey("user") == null);

        assertNull(dao.readKey("user"));
        assertEquals(TestApp.urlHead() + "index_login.html#", loaded(main));
        assertEquals(View.VISIBLE, main.web_view.getVisibility());
        String unbound = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            unbound = started.hasExtra("com.netease.pomelo.cancle_bind_G7") ? started.getStringExtra("com.netease.pomelo.cancle_bind_G7") : unbound;
        }
        assertEquals("push-domain.example:1001", unbound);
    }

    @Test
    public void theTimelineShowsTheServersNicknameInTheSideMenu() throws Exception {
        TestApp.signIn();
        MainActivity main = start(link(""));
        final TextView name = (TextView) main.getSidebar().getUserItem().findViewById(R.id.profile_title);
        waitFor(() -> "阿光".contentEquals(name.getText()));
        assertEquals("阿光", name.getText().toString());
    }

    @Test
    public void theGroupTimelinePageShowsTheCampaignPopupOnce() throws Exception {
        TestApp.signIn();
        MainActivity main = start(new Intent().putExtra("webview_url", TestApp.urlHead() + "index_group.html#timeline?from=timeline"));
        pageFinished(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdvertisementPopup);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AdvertisementPopup && popup.isShowing());

        popup.dismiss();
        pageFinished(main);
        waitFor(() -> false);
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertFalse(popup.isShowing());
    }
}
