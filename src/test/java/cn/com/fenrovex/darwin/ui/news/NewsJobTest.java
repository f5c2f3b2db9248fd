package cn.com.fenrovex.darwin.ui.news;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoCommentActivity;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeIntroFragment;
import cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineRun;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.ui.timeline.TimelineRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news scene, opened from the timeline's bell or by a page, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {
    private DarwinServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TimelineRun.afterFirstRun();
        main = TimelineRun.start();
        await(() -> TimelineRun.feed(main).getAdapter().getItemCount() > 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NewsFragment news() {
        return (NewsFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    private NewsFragment openFromTheBell() throws Exception {
        View bell = TimelineRun.timeline(main).getView().findViewById(R.id.timeline_bell_layout);
        ((ViewGroup) bell).getChildAt(0).performClick();
        await(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment
                && news().newsList.getChildCount() > 1);
        return news();
    }

    /** The message row at the list's own position (the list has a refresh header row before it). */
    private View message(int position) {
        news().newsList.scrollToPosition(position + 1);
        ShadowLooper.idleMainLooper();
        return news().newsList.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.news_content)).getText().toString();
    }

    @Test
    public void bellOpensTenMessagesOlderOnesOnPullTheBannerAndUnreadCountAndBackGoesToTheTimeline() throws Exception {
        final NewsFragment news = openFromTheBell();
        assertEquals("小雨评论了你的照片", text(message(0)));
        assertEquals("通知7011", text(message(9)));
        assertEquals(View.VISIBLE, news.unReadCountView.getVisibility());
        assertEquals("1", news.unReadCountView.getText().toString());
        await(() -> news.bannerPager.getVisibility() == View.VISIBLE);

        TimelineRun.pull(news.newsList, false);
        await(() -> news.newsList.getAdapter().getItemCount() == 13);
        assertEquals("通知7012", text(message(10)));
        TimelineRun.pull(news.newsList, false);
        await(() -> "Dawrin：没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        news.backView.performClick();
        await(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof TimelineFragment);

        // the settings page opens the news scene; back returns there
        TestApp.send(main.web_view, "showPushMessage", new JSONObject().put("type", "setting"));
        await(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);
        news().backView.performClick();
        assertEquals(TestApp.urlHead() + "index_setting.html?from=timeline", TestApp.page(main.web_view).getLastLoadedUrl());
    }
    @Test
    public void aMessageTapGoesWhereItsRedirectSays() throws Exception {
        openFromTheBell();
        message(0).performClick();
        Intent comments = TimelineRun.started(main);
        assertEquals(PhotoCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("5001", comments.getStringExtra("extraPhotoId"));

        message(1).performClick();
        Intent detail = TimelineRun.started(main);
        assertEquals(ShowHtmlWithMenuActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("index_message.html#detail/7002?native&pushMessage", detail.getStringExtra("messageUrl"));
        assertEquals("春季挑战", detail.getStringExtra("name"));

        message(2).performClick();
        Intent chat = TimelineRun.started(main);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2001", chat.getStringExtra("groupId"));
        assertTrue(chat.getBooleanExtra("fromManageJoinGroup", false));

        message(3).performClick();
        assertEquals(ManageJoinGroupMemActivity.class.getName(), TimelineRun.started(main).getComponent().getClassName());

        message(5).performClick();
        assertEquals("index_mypage.html#photo-native/5002?pushMessage", TimelineRun.started(main).getStringExtra("messageUrl"));

        message(6).performClick();
        message(4).performClick();
        await(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof ChallengeIntroFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
