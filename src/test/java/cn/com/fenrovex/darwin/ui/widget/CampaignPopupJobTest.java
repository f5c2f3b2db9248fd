package cn.com.fenrovex.darwin.ui.widget;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.ShowPageActivity;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.ui.timeline.TimelineRun;
import darwinserver.DarwinServer;
import wendu.webviewjavascriptbridge.WVJBWebView;

import static cn.com.fenrovex.darwin.ui.timeline.TimelineRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home campaign popup and the follow prompt, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CampaignPopupJobTest {
    private DarwinServer server;
    private UserDAO dao;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        dao = TimelineRun.afterFirstRun();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void campaignPageCallsRunThroughTheAppsDispatcherAsFromTheAdvert() throws Exception {
        dao.saveKey("showAdvert", "1");
        MainActivity main = TimelineRun.start();
        await(() -> ShadowDialog.getLatestDialog() instanceof AdvertisementPopup);
        AdvertisementPopup popup = (AdvertisementPopup) ShadowDialog.getLatestDialog();
        assertEquals("<p>年度手册上线</p>", TestApp.page(popup.webview).getLastLoadDataWithBaseURL().data);

        TestApp.send(popup.webview, "showGroupChat", new JSONObject().put("groupId", "2002"));
        Intent chat = TimelineRun.started(main);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("groupId"));
        assertFalse(popup.isShowing());
        // from the advert the timeline stays; from a page the app would go to the web index first
        assertEquals(View.GONE, main.web_view.getVisibility());
    }

    @Test
    public void aPageLeftWithTooFewFollowsAsksToFollowAndOpensTheRecommendations() throws Exception {
        MainActivity main = TimelineRun.start();
        dao.saveKey("must_follow", "0");
        dao.saveKey("follow_count", "5");
        ShowHtmlWithMenuActivity page = Robolectric.buildActivity(ShowHtmlWithMenuActivity.class,
                new Intent().putExtra("messageUrl", "index_login.html#recommend")).setup().get();
        TestApp.send((WVJBWebView) page.findViewById(R.id.withmenu_web_view), "backToBefore", new JSONObject().put("hasNav", true));
        assertTrue(page.isFinishing());
        await(() -> ShadowDialog.getLatestDialog() instanceof ForceFollowDialog);
        Dialog follow = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) follow.findViewById(R.id.content)).getText().toString().contains("15"));

        follow.findViewById(R.id.button_1).performClick();
        Intent recommend = TimelineRun.started(main);
        assertEquals(ShowPageActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals(TestApp.urlHead() + "index_login.html#recommend_personal/15", dao.readKey("show_page_url"));
        assertFalse(follow.isShowing());
    }
}
