package cn.com.fenrovex.darwin.ui.timeline;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.service.UnReadMsgService;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeIntroFragment;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.widget.AdvertisementPopup;
import cn.com.fenrovex.darwin.widget.ShowRulesDialog;
import cn.com.fenrovex.darwin.widget.TimeLineGuideFirst;
import cn.com.fenrovex.darwin.widget.TimeLineGuideSecond;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.ui.timeline.TimelineRun.await;
import static cn.com.fenrovex.darwin.ui.timeline.TimelineRun.feed;
import static cn.com.fenrovex.darwin.ui.timeline.TimelineRun.row;
import static cn.com.fenrovex.darwin.ui.timeline.TimelineRun.timeline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline feed, opened by the page after sign-in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobTest {
    private DarwinServer server;
    private UserDAO dao;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        dao = new UserDAO(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void feedShowsCardsHeaderFromMemberStatusAndUnreadCountOnTheBell() throws Exception {
        TimelineRun.afterFirstRun();
        final MainActivity main = TimelineRun.start();
        await(() -> feed(main).getAdapter().getItemCount() == 5);

        View newest = row(main, 1);
        assertEquals("小雨", text(newest, R.id.timeline_nickname));
        View oldest = row(main, 4);
        assertEquals("阿光", text(oldest, R.id.timeline_nickname));
        assertEquals("1", text(oldest, R.id.timeline_favorite));

        View header = timeline(main).getView();
        await(() -> "资深摄影师".equals(text(header, R.id.toolbar_next_level)));
        assertEquals("阿光", text(header, R.id.toolbar_nickname));
        assertEquals(12, new JSONObject(dao.readKey("user")).getInt("nextLevelNeedClear"));
        assertTrue(shows(main.getSidebar().getUserItem(), "阿光"));

        Intent service;
        do { // the push client's service, started by its action, may come first
            service = shadowOf(main).getNextStartedService();
        } while (service.getComponent() == null);
        assertEquals(UnReadMsgService.class.getName(), service.getComponent().getClassName());
        ServiceController<UnReadMsgService> unread = Robolectric.buildService(UnReadMsgService.class, service).create().startCommand(0, 1);
        final TextView badge = timeline(main).titlebarBellViewBadgeView;
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        ((ViewGroup) header.findViewById(R.id.timeline_bell_layout)).getChildAt(0).performClick();
        await(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);
        Fragment news = main.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("TIMELINE", news.getArguments().getString(NewsFragment.EXTRA_PAGE_FROM));
        assertEquals(View.GONE, badge.getVisibility());
        unread.destroy();
    }

    @Test
    public void firstRunAsksForTheRulesThenGuidesAndTheCampaignShowsOnce() throws Exception {
        ActivityController<MainActivity> first = TimelineRun.open();
        await(() -> ShadowDialog.getLatestDialog() instanceof ShowRulesDialog);
        Dialog rules = ShadowDialog.getLatestDialog();
        ((CheckBox) rules.findViewById(R.id.checkbox)).setChecked(true);
        rules.findViewById(R.id.btn_agree).performClick();
        assertEquals("true", dao.readKey("HasShowTimelineVerify"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimeLineGuideFirst);
        assertEquals("true", dao.readKey("HasShowTimelineGuide"));
        first.destroy();

        // a sign-out (UserDAO.clear) arms the home campaign again
        dao.saveKey("showAdvert", "1");
        ActivityController<MainActivity> second = TimelineRun.open();
        await(() -> ShadowDialog.getLatestDialog() instanceof AdvertisementPopup);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", dao.readKey("showAdvert"));
        ShadowDialog.getLatestDialog().dismiss();
        second.destroy();

        // the challenge's second guide asks for the timeline's second guide, which stands for the campaign
        dao.saveKey("showAdvert", "1");
        dao.saveKey("ShouldShowTimelineGuide", "true");
        TimelineRun.start();
        await(() -> ShadowDialog.getLatestDialog() instanceof TimeLineGuideSecond);
        assertEquals("false", dao.readKey("ShouldShowTimelineGuide"));
        assertEquals("1", dao.readKey("showAdvert"));
    }
    /** Photos user 1002 posts meanwhile, straight to the server. */
    private void postPhotos(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + "darwin_photo_upload.do").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("userId=1002&token=token-1002&photoUrl=" + server.getBaseUrl() + "files/p5004.jpg&authCd="
                    + TouchTeamLab.getAuthCd("DARWIN_API_0021", "1002")).getBytes("UTF-8"));
            post.getInputStream().close();
        }
    }

    @Test
    public void pullDownRefreshesTheFirstPageAndPullUpAppendsTheNext() throws Exception {
        TimelineRun.afterFirstRun();
        final MainActivity main = TimelineRun.start();
        await(() -> feed(main).getAdapter().getItemCount() == 5 && !timeline(main).ptrFrameLayout.isRefreshing());
        postPhotos(12);

        TimelineRun.pull(timeline(main).ptrFrameLayout, true);
        await(() -> feed(main).getAdapter().getItemCount() == 16 && !timeline(main).ptrFrameLayout.isRefreshing());
        assertEquals("3", dao.readKey("currentRefreshCount"));

        row(main, 15);
        TimelineRun.pull(timeline(main).ptrFrameLayout, false);
        await(() -> feed(main).getAdapter().getItemCount() == 17 && !timeline(main).ptrFrameLayout.isRefreshing());
        assertEquals("阿光", text(row(main, 16), R.id.timeline_nickname));

        // an empty page ends the paging: a further pull-up asks the server nothing
        int calls = server.calls("darwin_member_timeline");
        final int[] redrawn = {0};
        feed(main).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                redrawn[0]++;
            }
        });
        feed(main).scrollBy(0, 100000);
        TimelineRun.pull(timeline(main).ptrFrameLayout, false);
        // the list is redrawn from the store before the next pull is taken
        await(() -> server.calls("darwin_member_timeline") == calls + 1 && redrawn[0] > 0 && !timeline(main).ptrFrameLayout.isRefreshing());
        TimelineRun.pull(timeline(main).ptrFrameLayout, false);
        await(() -> !timeline(main).ptrFrameLayout.isRefreshing());
        assertEquals(calls + 1, server.calls("darwin_member_timeline"));
    }

    @Test
    public void bannerTapOpensTheNewsPageTheServerNames() throws Exception {
        TimelineRun.afterFirstRun();
        final MainActivity main = TimelineRun.start();
        await(() -> feed(main).getAdapter().getItemCount() == 5);
        ViewGroup pager = (ViewGroup) ((ViewGroup) row(main, 0).findViewById(R.id.home_banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent page = TimelineRun.started(main);
        assertEquals(ShowHtmlWithMenuActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("index_message.html#detail/1?native&pushMessage", page.getStringExtra("messageUrl"));
        assertEquals("春季挑战", page.getStringExtra("name"));
        assertEquals("801", new JSONObject(dao.readKey("newDetail")).getString("pageId"));
    }

    @Test
    public void cardLikesAndOpensThePhotoTheUserTheGroupAndTheChallenge() throws Exception {
        TimelineRun.afterFirstRun();
        final MainActivity main = TimelineRun.start();
        await(() -> feed(main).getAdapter().getItemCount() == 5);

        row(main, 3).findViewById(R.id.timeline_favorite_layout).performClick();
        await(() -> "1".equals(text(row(main, 3), R.id.timeline_favorite)));
        assertTrue(row(main, 3).findViewById(R.id.timeline_favorite_status).isSelected());
        row(main, 3).findViewById(R.id.timeline_favorite_layout).performClick();
        await(() -> "0".equals(text(row(main, 3), R.id.timeline_favorite)));

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(main, 1).findViewById(R.id.timeline_favorite_layout).performClick();
        assertEquals(main.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(row(main, 1), R.id.timeline_favorite));

        String head = TestApp.urlHead();
        View photo = row(main, 3).findViewById(R.id.timeline_bg);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(head + "index_mypage.html#photo-native/5002?from=timeline", TestApp.page(main.web_view).getLastLoadedUrl());
        assertEquals("5002", new JSONObject(dao.readKey("photoDetailCache")).getString("photoId"));
        // the photo page tells the timeline of a like made there, then goes back to it
        TestApp.send(main.web_view, "changeLikeStatus", new JSONObject("{photoId:'5002',likeFlg:'1',results:{likes:'7'}}"));
        TestApp.send(main.web_view, "showTimeLine", new JSONObject());
        await(() -> "7".equals(text(row(main, 3), R.id.timeline_favorite)));

        row(main, 3).findViewById(R.id.timeline_user_photo).performClick();
        assertEquals(head + "index_mypage.html#main-native/1002/gallery?from=timeline", TestApp.page(main.web_view).getLastLoadedUrl());
        TestApp.send(main.web_view, "showTimeLine", new JSONObject());
        row(main, 3).findViewById(R.id.timeline_start_challenge).performClick();
        assertEquals(head + "index_challenge.html#detail-native/302?from=timeline", TestApp.page(main.web_view).getLastLoadedUrl());

        TestApp.send(main.web_view, "showTimeLine", new JSONObject());
        row(main, 4).findViewById(R.id.go_to_related_group).performClick();
        Intent chat = TimelineRun.started(main);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2001", chat.getStringExtra("groupId"));

        row(main, 1).findViewById(R.id.timeline_start_challenge).performClick();
        await(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof ChallengeIntroFragment);
        Fragment challenge = main.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(challenge.getArguments().getBoolean("ChallengeFragment.EXTRA_DIRECT_STAGE"));
    }

    @Test
    public void unreachableServerShowsTheErrorViewWhoseReloadLoadsTheFeed() throws Exception {
        TimelineRun.afterFirstRun();
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+)/", "$1"));
        server.stop();
        final MainActivity main = TimelineRun.start();
        final View error = timeline(main).getView().findViewById(R.id.error_view);
        await(() -> error.getVisibility() == View.VISIBLE);

        server = DarwinServer.start(port, DarwinServer.DEFAULT_SEED);
        error.findViewById(R.id.error_reload_btn).performClick();
        await(() -> feed(main).getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aTokenTheServerRefusesSignsOutToTheLoginPageAndSigningInAgainShowsTheFeed() throws Exception {
        TimelineRun.afterFirstRun();
        dao.saveKey("user", TestApp.signIn().put("accessToken", "token-old").toString());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("webview_url", TestApp.urlHead() + "index_login.html#")).setup().get();
        TestApp.send(main.web_view, "showTimeLine", new JSONObject());
        await(() -> dao.readKey("user") == null);
        assertTrue(shows(ShadowToast.getLatestToast().getView(), main.getString(R.string.error_login_other_device)));
        assertEquals(TestApp.urlHead() + "index_login.html#", TestApp.page(main.web_view).getLastLoadedUrl());

        TestApp.send(main.web_view, "setUser", TestApp.signIn());
        TestApp.send(main.web_view, "showTimeLine", new JSONObject());
        await(() -> timeline(main) != null && feed(main).getAdapter().getItemCount() == 5);
    }
}
