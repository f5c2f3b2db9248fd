package cn.com.fenrovex.darwin.ui.challenge;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ChallengeAnimCompleteEvent;
import cn.com.fenrovex.darwin.modules.service.api.request.DawrinPhotoUploadRequest;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.ui.widget.ChallengeClearDialog;
import cn.com.fenrovex.darwin.ui.widget.ChallengeClearSharePopup;
import cn.com.fenrovex.darwin.ui.widget.ChallengeRecommendDialog;
import cn.com.fenrovex.darwin.ui.widget.LevelUpDialog;
import cn.com.fenrovex.darwin.utils.ColorUtils;
import cn.com.fenrovex.darwin.widget.ChallengeGuide;
import cn.com.fenrovex.darwin.widget.ChallengeGuideSecond;
import cn.com.fenrovex.darwin.widget.ViewPager;
import darwinserver.DarwinServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The challenge scene from MainActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeSceneJobTest {
    /** Rows of the seeded list: the season stage, stages 1 to 3, the special stage. */
    private static final int SEASON = 0, STAGE_1 = 1, STAGE_2 = 2, STAGE_3 = 3, SPECIAL = 4;

    private DarwinServer server;
    private ActivityController<MainActivity> activity;
    private MainActivity main;
    private UserDAO dao;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = activity.get();
        dao = new UserDAO(main);
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void firstVisitShowsTheIntroWhoseStartOpensTheStagesWithTheFirstGuide() throws Exception {
        main.findViewById(R.id.menu_challenge).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(scene() instanceof ChallengeIntroFragment);

        scene().getView().findViewById(R.id.challenge_intro_start).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ChallengeGuide;
            }
        });
        assertEquals("hasShow", dao.readKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO));
        assertEquals("true", dao.readKey("ChallengeGuideFirst"));
        assertTrue(scene() instanceof ChallengeFragment);
        assertEquals(5, rows().getChildCount());

        // Closing the guide starts the animations, which move to the user's stage.
        Dialog guide = ShadowDialog.getLatestDialog();
        ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(guide.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scroll().getScrollY() == rows().getChildAt(STAGE_2).getTop() && rows().getChildAt(STAGE_2).getTop() > 0;
            }
        });
    }

    @Test
    public void theStagesShowLockedAndOpenCardsInStageColoursAndAnOpenCardOpensItsPage() throws Exception {
        dao.saveKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        openScene();

        assertEquals(ColorUtils.getStageColor("2"), color(row(STAGE_2).findViewById(R.id.top_color_indicator)));
        assertEquals(0xff1b2a49, color(row(SPECIAL).findViewById(R.id.bottom_color_indicator)));
        assertEquals(main.getString(R.string.challenge_common_level_tip, "1"), text(row(STAGE_2), R.id.challenge_item_level_tip));
        assertEquals(main.getString(R.string.challenge_level_cleard), text(row(STAGE_1), R.id.challenge_item_level_tip));
        assertEquals(main.getString(R.string.challenge_common_locked_level_tip), text(row(STAGE_3), R.id.challenge_item_level_tip));
        assertEquals(View.VISIBLE, row(STAGE_2).findViewById(R.id.challenge_item_stage_tip).getVisibility());

        View locked = card(STAGE_3);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.view_challenge_item_cleard).getVisibility());
        String before = TestApp.page(main.web_view).getLastLoadedUrl();
        locked.findViewById(R.id.container).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, TestApp.page(main.web_view).getLastLoadedUrl());

        View open = card(STAGE_2);
        assertEquals(main.getString(R.string.timeline_next_level, "1", "2"), text(open, R.id.challenge_item_next_level));
        open.findViewById(R.id.container).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TestApp.urlHead() + "index_challenge.html#detail-native/303?from=challengeList",
                TestApp.page(main.web_view).getLastLoadedUrl());
        assertTrue(dao.readKey("challengeDetailCache").contains("\"challengeId\":303"));
        assertEquals(View.VISIBLE, main.web_view.getVisibility());
    }

    @Test
    public void theSeasonTipOfTheUsersStageMovesToTheSeasonStage() throws Exception {
        dao.saveKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        openScene();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scroll().getScrollY() == row(STAGE_2).getTop() && row(STAGE_2).getTop() > 0;
            }
        });
        row(STAGE_2).findViewById(R.id.challenge_item_stage_tip).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scroll().getScrollY() == row(SEASON).getTop();
            }
        });
        assertEquals("春樱", text(card(SEASON), R.id.view_challenge_item_desc));
    }

    @Test
    public void withoutTheServerTheSceneShowsItsErrorViewAndReloadBringsTheStages() throws Exception {
        dao.saveKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        int port = Uri.parse(TestApp.urlHead()).getPort();
        server.stop();
        main.findViewById(R.id.menu_challenge).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scene() != null && scene().getView() != null && scene().getView().findViewById(R.id.error_view).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, rows().getChildCount());

        server = DarwinServer.start(port, DarwinServer.DEFAULT_SEED);
        scene().getView().findViewById(R.id.error_reload_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows().getChildCount() == 5;
            }
        });
        assertEquals(View.GONE, scene().getView().findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void leftWhileItsListLoadsTheSceneShowsTheStagesWhenOpenedAgain() throws Exception {
        dao.saveKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        main.findViewById(R.id.menu_challenge).performClick();
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().post(new ShowScene(NewsFragment.getRouterName()));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName()));
        waitForStages();
    }

    @Test
    public void aTimelineCardOfAClearedChallengeJumpsToItsStage() throws Exception {
        dao.saveKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        dao.saveKey("HasShowTimelineVerify", "true");
        TestApp.send(main.web_view, "setUser", new JSONObject(dao.readKey("user")));
        main.findViewById(R.id.menu_home).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return timelineCard("雨后") != null;
            }
        });
        timelineCard("雨后").findViewById(R.id.timeline_start_challenge).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scene() instanceof ChallengeFragment && rows() != null && rows().getChildCount() == 5
                        && scroll().getScrollY() == row(STAGE_1).getTop() && row(STAGE_1).getTop() > 0;
            }
        });
        assertEquals(null, dao.readKey("ChallengeAnimationController_KEY_REDIRECT_TARGET_CHALLENGE"));
    }

    @Test
    public void aClearPlaysTheClearAndLevelUpThenTheSharePopupWhichSharesThroughUmeng() throws Exception {
        dao.saveKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        dao.saveKey("ChallengeGuideFirst", "true");
        dao.saveKey("ChallengeGuideSecondShow", "true");
        TestApp.send(main.web_view, "setUser", new JSONObject(dao.readKey("user")));
        EventBus.getDefault().register(this);
        upload("304");

        TestApp.send(main.web_view, "showChallengeList", new JSONObject().put("flag", "fromUpImagePage")
                .put("backUrl", TestApp.urlHead() + "index_mypage.html#main"));
        assertEquals("true", dao.readKey("ChallengeSuccess"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ChallengeClearSharePopup;
            }
        });
        EventBus.getDefault().unregister(this);
        List<Class<?>> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(dialog.getClass());
        }
        assertEquals(Arrays.<Class<?>>asList(ChallengeClearDialog.class, LevelUpDialog.class, ChallengeClearSharePopup.class), shown);
        assertEquals(1, completeEvents);
        // The clear moved stage 2 to the cleared challenge; the level-up and the transition to stage 3.
        assertEquals("夜色", text(card(STAGE_2), R.id.view_challenge_item_desc));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scroll().getScrollY() == row(STAGE_3).getTop();
            }
        });

        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.wechat_not_installed), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void afterAPostWithoutAClearTheSecondGuideComesOnceThenTheRecommendedChallenge() throws Exception {
        dao.saveKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        dao.saveKey("ChallengeGuideFirst", "true");
        JSONObject fromUpload = new JSONObject().put("flag", "fromUpImagePage").put("backUrl", "");

        TestApp.send(main.web_view, "showChallengeList", fromUpload);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ChallengeGuideSecond;
            }
        });
        assertEquals("true", dao.readKey("ChallengeGuideSecondShow"));
        ShadowDialog.getLatestDialog().findViewById(R.id.img_tochallenge).performClick();

        TestApp.send(main.web_view, "showChallengeList", fromUpload);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ChallengeRecommendDialog;
            }
        });
        Dialog recommend = ShadowDialog.getLatestDialog();
        assertEquals("夜色", text(recommend.findViewById(R.id.challenge_recommend_container), R.id.view_challenge_item_desc));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backGoesToTheTimelineOrBackToThePageThatOpenedTheList() throws Exception {
        dao.saveKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        dao.saveKey("HasShowTimelineVerify", "true");
        TestApp.send(main.web_view, "setUser", new JSONObject(dao.readKey("user")));
        openScene();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(scene() instanceof TimelineFragment);

        String page = TestApp.urlHead() + "index_mypage.html#main-native/1002/gallery";
        main.web_view.loadUrl(page);
        TestApp.page(main.web_view).setCanGoBack(true);
        TestApp.send(main.web_view, "showChallengeList", new JSONObject().put("backUrl", page));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scene() instanceof ChallengeFragment && main.web_view.getVisibility() == View.GONE;
            }
        });
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.web_view.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.container).getVisibility());
        assertEquals(1, TestApp.page(main.web_view).getGoBackInvocations());
    }

    private int completeEvents;

    @Subscribe
    public void onAnimComplete(ChallengeAnimCompleteEvent event) {
        completeEvents++;
    }

    /** A photo for the challenge, as the upload page sends it. */
    private void upload(String challengeId) throws Exception {
        JSONObject user = new JSONObject(dao.readKey("user"));
        DawrinPhotoUploadRequest request = new DawrinPhotoUploadRequest();
        request.userId = user.getString("userId");
        request.token = user.getString("accessToken");
        request.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0021", request.userId);
        request.setChallengeId(challengeId);
        request.setPhotoUrl(TestApp.urlHead() + "files/p5003.jpg");
        assertTrue(ApiManager.dawrinUploadPhoto(request).toBlocking().first().results.isSuccess());
    }

    private View timelineCard(String challengeName) {
        RecyclerView list = scene() == null ? null : (RecyclerView) scene().getView().findViewById(R.id.timeline_recycler_view);
        if (list != null) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.timeline_name);
            if (name != null && challengeName.equals(((TextView) name).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void openScene() throws Exception {
        main.findViewById(R.id.menu_challenge).performClick();
        waitForStages();
    }

    private void waitForStages() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scene() instanceof ChallengeFragment && rows() != null && rows().getChildCount() == 5;
            }
        });
    }

    private Fragment scene() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    private ScrollView scroll() {
        return (ScrollView) scene().getView().findViewById(R.id.challenge_scroll_view);
    }

    private ViewGroup rows() {
        return scene().getView() == null ? null : (ViewGroup) scene().getView().findViewById(R.id.challenge_stage_rows);
    }

    private View row(int index) {
        return rows().getChildAt(index);
    }

    /** The card the row's pager shows. */
    private View card(int index) {
        ViewPager pager = (ViewPager) row(index).findViewById(R.id.challenge_item_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX() + pager.getPaddingLeft()) {
                return child;
            }
        }
        throw new AssertionError("no current card");
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper and draws frames (which drive smooth scrolls) until the condition holds. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        View screen = main.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(frame);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
