package cn.com.fenrovex.darwin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import com.jude.rollviewpager.RollPagerView;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.GroupJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat photos: the pager, likes, share, EXIF and the photo grid, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatPhotoJobTest {
    private DarwinServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = startServer(seed -> seed.getAsJsonArray("photos").get(0).getAsJsonObject().addProperty("exif", "f/2.8 1/200s ISO100"));
        for (int i = 0; i < 20; i++) {
            post("1002", "2001", "1", TestApp.urlHead() + "files/p500" + (i % 4 + 1) + ".jpg");
        }
        main = signedIn("1001");
    }

    @After
    public void tearDown() {
        server.stop();
        ChatPhotoDetailActivity.tempList.clear();
        ChatPhotoDetailActivity.CURRENT_POSITION = 0;
    }

    /** The pager the page opens with showGroupImages on one chat photo. */
    private ChatPhotoDetailActivity showGroupImages(String messageId, String chatKbn, String photoId) throws Exception {
        JSONObject photo = new JSONObject().put("photoUrl", "").put("messageId", messageId).put("chatKbn", chatKbn).put("photoId", photoId);
        TestApp.send(main.web_view, "showGroupImages", new JSONObject().put("groupId", "2001").put("photoUrlArray", photo));
        return pager(shadowOf(main).getNextStartedActivity());
    }

    private static ChatPhotoDetailActivity pager(Intent intent) throws Exception {
        final ChatPhotoDetailActivity detail = Robolectric.buildActivity(ChatPhotoDetailActivity.class, intent).setup().get();
        await(() -> detail.findViewById(R.id.like_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static ViewPager pages(ChatPhotoDetailActivity detail) {
        return ((RollPagerView) detail.findViewById(R.id.rollpageView)).getViewPager();
    }

    private static String likes(ChatPhotoDetailActivity detail) {
        return text(detail.findViewById(R.id.like_count));
    }

    /** The like count the server holds for a chat photo. */
    private static int serverLikes(String messageId) throws Exception {
        JSONArray list = new JSONObject(ApiManager.chatGroupPhotoList(TouchTeamLab.getAuthCd("DARWIN_API_1030", "1002"), "token-1002",
                "1002", "2001", messageId, "0", null, null, "true").toBlocking().first()).getJSONObject("results").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (messageId.equals(list.getJSONObject(i).getString("messageId"))) {
                return list.getJSONObject(i).getInt("userLikes");
            }
        }
        throw new AssertionError(messageId);
    }

    @Test
    public void aChatPhotoTapOpensThePagerWhereLikeAndUnlikeChangeTheServersCount() throws Exception {
        ChatRoomActivity room = openRoom(main, "2001");
        pull((ListView) room.findViewById(R.id.lv), true);
        row((ListView) room.findViewById(R.id.lv), 1).findViewById(R.id.photo_you).performClick();
        pass(2);
        ChatPhotoDetailActivity detail = pager(shadowOf(room).getNextStartedActivity());
        assertEquals("1", likes(detail));
        assertTrue(detail.findViewById(R.id.like).isSelected());

        detail.findViewById(R.id.click_layout).performClick();
        await(() -> "0".equals(likes(detail)));
        assertEquals(0, serverLikes("9002"));
        detail.findViewById(R.id.click_layout).performClick();
        await(() -> "1".equals(likes(detail)));
        assertEquals(1, serverLikes("9002"));
    }

    @Test
    public void aLikeThatFailsLeavesThePagerClosable() throws Exception {
        ChatPhotoDetailActivity detail = showGroupImages("9012", "1", "");
        server.stop();
        detail.findViewById(R.id.click_layout).performClick();
        settle();
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void thePagerLoadsNewerAtItsLastPageAndOlderAtItsFirst() throws Exception {
        ChatPhotoDetailActivity detail = showGroupImages("9012", "1", "");
        ViewPager pages = pages(detail);
        assertEquals(15, pages.getAdapter().getCount());
        assertEquals(7, pages.getCurrentItem());

        pages.setCurrentItem(14);
        await(() -> pages.getAdapter().getCount() == 16);
        pages.setCurrentItem(0);
        await(() -> pages.getAdapter().getCount() == 17);
        assertEquals(1, pages.getCurrentItem());
        detail.findViewById(R.id.click_layout).performClick();
        await(() -> "1".equals(likes(detail)));
        assertEquals(1, serverLikes("9005"));
    }

    @Test
    public void ownPhotoShowsItsExifPageAndShares() throws Exception {
        ChatPhotoDetailActivity detail = showGroupImages("9003", "2", "5001");
        detail.findViewById(R.id.exif_button_only).performClick();
        Intent exif = shadowOf(detail).getNextStartedActivity();
        ChatExifActivity page = Robolectric.buildActivity(ChatExifActivity.class, exif).setup().get();
        assertEquals(TestApp.urlHead() + "index_teacher.html#teacher-exif/1/exif", TestApp.page(page.webView).getLastLoadedUrl());
        assertEquals("f/2.8 1/200s ISO100", TestApp.send(page.webView, "getKey", new JSONObject().put("key", "teacherExifInfo")));

        detail.findViewById(R.id.img_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        settle();
        assertEquals(detail.getString(R.string.wechat_not_installed), text(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void moreOpensTheGridWhosePullsLoadOlderAndNewerAndATapOpensThePagerOnThatPhoto() throws Exception {
        ChatPhotoDetailActivity detail = showGroupImages("9012", "1", "");
        detail.findViewById(R.id.more_button).performClick();
        assertTrue(detail.isFinishing());
        ChatPhotoListActivity grid = Robolectric.buildActivity(ChatPhotoListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        final RecyclerView photos = (RecyclerView) grid.findViewById(R.id.grid_view);
        await(() -> photos.getAdapter().getItemCount() == 15 + 2);
        drag(photos, 400);
        await(() -> photos.getAdapter().getItemCount() == 18 + 2);
        photos.scrollToPosition(19);
        drag(photos, -400);
        await(() -> photos.getAdapter().getItemCount() == 22 + 2);

        photos.scrollToPosition(0);
        settle();
        photos.findViewHolderForAdapterPosition(1 + 2).itemView.performClick();
        ChatPhotoDetailActivity tapped = pager(shadowOf(grid).getNextStartedActivity());
        assertEquals(2, pages(tapped).getCurrentItem());
        tapped.findViewById(R.id.click_layout).performClick();
        await(() -> "1".equals(likes(tapped)));
        assertEquals(1, serverLikes("9004"));
        assertEquals(0, serverLikes("9012"));
    }

    @Test
    public void theGridOfflineShowsTheReloadViewAndReloadsOnceOnline() throws Exception {
        ChatPhotoDetailActivity detail = showGroupImages("9012", "1", "");
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        detail.findViewById(R.id.more_button).performClick();
        ChatPhotoListActivity grid = Robolectric.buildActivity(ChatPhotoListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View error = grid.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        error.findViewById(R.id.error_reload_btn).performClick();
        settle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(15 + 2, ((RecyclerView) grid.findViewById(R.id.grid_view)).getAdapter().getItemCount());
    }
}
