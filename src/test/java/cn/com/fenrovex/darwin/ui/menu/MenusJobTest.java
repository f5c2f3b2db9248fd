package cn.com.fenrovex.darwin.ui.menu;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.MainJob;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.residemenu.ResideMenuItem;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeIntroFragment;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu and the bottom menu: each item shows its scene or page and marks itself; the bottom menu follows the page. */
@RunWith(RobolectricTestRunner.class)
public class MenusJobTest extends MainJob {
    @Override
    protected Intent launchIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("webview_url", TestApp.urlHead() + "index.html");
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int bottomMenu() {
        return main.findViewById(R.id.bottom_menu).getVisibility();
    }

    @Test
    public void aSideMenuItemOpensItsPageMarksItselfAndClosesTheMenu() {
        ISidebar sidebar = main.getSidebar();
        tap(main.findViewById(R.id.menu_menu));
        assertTrue(sidebar.getMenuState());

        ResideMenuItem friends = (ResideMenuItem) sidebar.getMenuItems().get(3);
        tap(friends);
        assertEquals(TestApp.urlHead() + "index_friends.html?from=timeline", TestApp.page(main.web_view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.web_view.getVisibility());
        assertSame(Typeface.DEFAULT_BOLD, friends.getTitle().getTypeface());
        assertSame(Typeface.DEFAULT, ((ResideMenuItem) sidebar.getMenuItems().get(0)).getTitle().getTypeface());
        assertFalse(sidebar.getMenuState());
    }

    @Test
    public void aStoredUserWithoutANicknameStillGetsTheSideMenu() {
        new UserDAO(main).saveKey("user", "{\"userId\":\"1001\",\"accessToken\":\"token-1001\"}");
        main = controller.recreate().get();
        tap(main.findViewById(R.id.menu_menu));
        assertTrue(main.getSidebar().getMenuState());
    }

    @Test
    public void aBottomMenuTabShowsItsSceneAndMarksItselfAndTheSideMenu() {
        tap(main.findViewById(R.id.menu_challenge));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ChallengeIntroFragment);
        assertTrue(((ViewGroup) main.findViewById(R.id.menu_challenge)).getChildAt(0).isSelected());
        assertFalse(((ViewGroup) main.findViewById(R.id.menu_home)).getChildAt(0).isSelected());
        assertSame(Typeface.DEFAULT_BOLD, ((ResideMenuItem) main.getSidebar().getMenuItems().get(1)).getTitle().getTypeface());

        tap(main.findViewById(R.id.menu_chat_group));
        assertEquals(TestApp.urlHead() + "index_group.html#timeline?from=timeline", TestApp.page(main.web_view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.web_view.getVisibility());
        assertTrue(((ViewGroup) main.findViewById(R.id.menu_chat_group)).getChildAt(0).isSelected());
        assertSame(Typeface.DEFAULT_BOLD, ((ResideMenuItem) main.getSidebar().getMenuItems().get(6)).getTitle().getTypeface());
    }

    @Test
    public void anOfficialAccountIsToldItCannotTakeChallenges() throws Exception {
        TestApp.send(main.web_view, "setUser", new JSONObject().put("nickName", "官方").put("officialFlag", 1));
        tap(main.findViewById(R.id.menu_menu));
        tap(main.getSidebar().getMenuItems().get(1));

        assertEquals(main.getString(R.string.error_offical_account_challenge), ShadowToast.getTextOfLatestToast());
        assertFalse(main.getSidebar().getMenuState());
        assertEquals(View.VISIBLE, main.web_view.getVisibility());
    }

    @Test
    public void theBottomMenuShowsOrHidesForEachPageAsItsPatternSays() {
        String head = TestApp.urlHead();
        EventBus bus = EventBus.getDefault();
        bus.post(new ShowScene(head + "index_friends.html?from=timeline"));
        assertEquals(View.GONE, bottomMenu());
        bus.post(new ShowScene(head + "index_friends.html#unfollow_fans_list"));
        assertEquals(View.VISIBLE, bottomMenu());

        new UserDAO(main).saveKey("friend-list", "ok");
        bus.post(new ShowScene(head + "index_friends.html?from=timeline"));
        assertEquals(View.VISIBLE, bottomMenu());

        bus.post(new ShowScene(head + "index_setting.html?from=timeline"));
        assertEquals(View.GONE, bottomMenu());
        bus.post(new ShowScene(NewsFragment.getRouterName()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, bottomMenu());
    }
}
