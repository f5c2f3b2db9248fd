package cn.com.fenrovex.darwin.ui.photoalbums;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.ValueCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumsJobTest.ScriptLog.class)
public class AlbumsJobTest {
    private DarwinServer server;

    /** Keeps every script run in a web view, not only the last. */
    @Implements(android.webkit.WebView.class)
    public static class ScriptLog extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
        ScriptLog.scripts.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity main() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.SCENE_WEBVIEW_URL, TestApp.urlHead() + "index.html");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void theGalleryListShowsTheAlbumsAndATapOpensThePhotoPageWithItsCache() throws Exception {
        final MainActivity main = main();
        TestApp.send(main.web_view, "showGalleryList", new JSONObject().put("isBack", false));
        final PhotoAlbumsFragment albums = albums(main, 4);

        // the first-run guide covers the grid and the bottom menu until it is dismissed
        assertEquals(View.VISIBLE, albums.rel_guid.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_menu).getVisibility());
        albums.btn_tochoose.performClick();
        assertEquals(View.GONE, albums.rel_guid.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_menu).getVisibility());
        assertEquals("1", new UserDAO(main).readKey("firstToPhotoAlbums"));

        albums.photosList.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5004", new JSONObject(stored("photoDetailCache", ScriptLog.scripts.get(0))).getString("photoId"));
        // the page answers that no request queue is stored yet
        TestApp.page(main.web_view).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        JSONObject request = new JSONArray(stored("requsetPhotoDetail", TestApp.page(main.web_view).getLastEvaluatedJavascript())).getJSONObject(0);
        assertEquals("1", request.getString("requestRowNum"));
        assertEquals("1002", request.getString("requestUserId"));
        assertEquals(TestApp.urlHead() + "index_mypage.html#photo/5004?from=galleryList&otherPage=0&userId=1002&rowNum=1",
                TestApp.page(main.web_view).getLastLoadedUrl());

        albums.img_search.performClick();
        assertEquals(PhotoAlbumSearchFragment.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsTheNextPageOf18AndPullToRefreshStartsAgain() throws Exception {
        server.stop();
        server = TestApp.startServerWithPhotos(17);
        final MainActivity main = main();
        TestApp.send(main.web_view, "showGalleryList", new JSONObject().put("isBack", false));
        final PhotoAlbumsFragment albums = albums(main, 18);

        albums.photosList.scrollToPosition(18);
        ShadowLooper.idleMainLooper();
        albums.photosList.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        albums(main, 21);
        assertEquals("6001", albums.photoAlbumsAdapter.getItem(20).getPhotoId());

        albums.photosList.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        pull(albums.photosList);
        albums(main, 18);
    }

    @Test
    public void aSearchShowsTheMatchingPhotosUnderItsGroupWhichOpensTheChatRoom() throws Exception {
        MainActivity main = main();
        PhotoAlbumSearchFragment search = search(main, "街拍", 1);
        View card = search.recycler_search.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("街拍小组", ((TextView) card.findViewById(R.id.txt_title)).getText().toString());
        card.performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2001", chat.getStringExtra("groupId"));

        search.recycler_search.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ShowPhotoAlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(TestApp.urlHead() + "index_mypage.html#photo/5001?from=gallerySearch&otherPage=0&userId=1001&rowNum=1",
                detail.getStringExtra("photoDetailUrl"));
        assertEquals("街拍", new JSONObject(detail.getStringExtra("requsetPhotoDetail")).getString("requestSearchTag"));
    }

    @Test
    public void withoutASearchStringTheTagsAreOfferedAndATagSearchesIt() throws Exception {
        final MainActivity main = main();
        final PhotoAlbumSearchFragment search = search(main, "", 0);
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return search.flowRadioGroup.getChildCount() == 4;
            }
        });
        RadioButton landscape = (RadioButton) search.flowRadioGroup.getChildAt(2);
        assertEquals("风景", landscape.getText().toString());
        landscape.performClick();
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return search.photoAlbumsAdapter.getItemCount() == 1;
            }
        });
        assertEquals("5002", search.photoAlbumsAdapter.getItem(0).getPhotoId());
        assertEquals(View.GONE, search.lin_search_recommand.getVisibility());
        // back returns to the tags before it closes the screen
        search.onBackPressed();
        assertEquals(View.VISIBLE, search.lin_search_recommand.getVisibility());
        assertFalse(search.isFinishing());

        // the scene router hands its search string on
        Bundle extra = new Bundle();
        extra.putString("searchStr", "城市");
        EventBus.getDefault().post(new ShowScene(PhotoAlbumSearchFragment.getRouterName(), false, extra));
        ShadowLooper.idleMainLooper();
        assertEquals("城市", shadowOf(main).getNextStartedActivity().getStringExtra(PhotoAlbumSearchFragment.EXTRA_SEARCH_STR));
    }

    @Test
    public void thePhotoDetailPageGetsTheCacheAndTheBridgeAndClosesToTheGroupTimeline() throws Exception {
        MainActivity main = main();
        PhotoAlbumSearchFragment search = search(main, "街拍", 1);
        search.recycler_search.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        ShowPhotoAlbumDetail detail = Robolectric.buildActivity(ShowPhotoAlbumDetail.class, intent).setup().get();
        String url = intent.getStringExtra("photoDetailUrl");
        ShadowWebView page = TestApp.page(detail.getWebview());
        assertEquals(url, page.getLastLoadedUrl());

        ScriptLog.scripts.clear();
        android.webkit.WebView system = (android.webkit.WebView) detail.getWebview().getView();
        page.getWebViewClient().onPageStarted(system, url, null);
        assertEquals("5001", new JSONObject(stored("photoDetailCache", ScriptLog.scripts.get(0))).getString("photoId"));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("街拍", new JSONArray(stored("requsetPhotoDetail", page.getLastEvaluatedJavascript()))
                .getJSONObject(0).getString("requestSearchTag"));

        assertEquals(TestApp.urlHead(), TestApp.send(detail.getWebview(), "getKey", new JSONObject().put("key", "url_head")));
        TestApp.send(detail.getWebview(), "showSideBar", null);
        assertTrue(detail.getSidebar().getSideBar().isOpened());

        // a scene change meant for the main page leaves the photo page where it is
        TestApp.send(detail.getWebview(), "showGroupChat", new JSONObject().put("groupId", "2001"));
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return (TestApp.urlHead() + "index.html").equals(TestApp.page(main.web_view).getLastLoadedUrl());
            }
        });
        assertEquals(url, page.getLastLoadedUrl());

        page.getWebViewClient().onPageFinished(system, TestApp.urlHead() + "index_group.html#timeline");
        ShadowLooper.idleMainLooper();
        assertTrue(detail.isFinishing());
        assertTrue(search.isFinishing());
        assertEquals(TestApp.urlHead() + "index_group.html#timeline", TestApp.page(main.web_view).getLastLoadedUrl());
    }

    private PhotoAlbumSearchFragment search(MainActivity main, String searchStr, final int count) throws Exception {
        TestApp.send(main.web_view, "showGallerySearch", new JSONObject().put("searchStr", searchStr));
        final PhotoAlbumSearchFragment search = Robolectric.buildActivity(PhotoAlbumSearchFragment.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return search.photoAlbumsAdapter.getItemCount() == count;
            }
        });
        ShadowLooper.idleMainLooper();
        return search;
    }

    /** The value a script stores in localStorage under key. */
    static String stored(String key, String script) throws Exception {
        String head = "localStorage.setItem('" + key + "',";
        assertTrue(script, script.startsWith(head));
        return new JSONArray("[" + script.substring(head.length(), script.length() - 1) + "]").getString(0);
    }

    private static PhotoAlbumsFragment albums(final MainActivity main, final int count) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                PhotoAlbumsFragment f = (PhotoAlbumsFragment) main.getFragmentManager().findFragmentByTag("PhotoAlbumsFragment");
                return f != null && f.photoAlbumsAdapter != null && f.photoAlbumsAdapter.getItemCount() == count;
            }
        });
        ShadowLooper.idleMainLooper();
        return (PhotoAlbumsFragment) main.getFragmentManager().findFragmentByTag("PhotoAlbumsFragment");
    }

    /** A finger drawn down the list from its top. */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 510; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 510, 0));
    }
}
