package cn.com.fenrovex.darwin.scene;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.MainJob;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeIntroFragment;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumSearchFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumsFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scene routing: a ShowScene shows its native screen in the container or its page in the web view. */
@RunWith(RobolectricTestRunner.class)
public class SceneRoutingJobTest extends MainJob {
    @Override
    protected Intent launchIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("webview_url", TestApp.urlHead() + "index.html");
    }

    private Fragment show(ShowScene scene) {
        EventBus.getDefault().post(scene);
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void eachSceneShowsItsNativeScreenOrItsPage() {
        String[] routers = {TimelineFragment.getRouterName(), ChallengeFragment.getRouterName(),
                NewsFragment.getRouterName(), PhotoAlbumsFragment.getRouterName()};
        Class<?>[] screens = {TimelineFragment.class, ChallengeIntroFragment.class, NewsFragment.class, PhotoAlbumsFragment.class};
        for (int i = 0; i < routers.length; i++) {
            assertTrue(routers[i], screens[i].isInstance(show(new ShowScene(routers[i]))));
            assertEquals(View.GONE, main.web_view.getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
        }
        new UserDAO(main).saveKey("key_show_scene_challenge_intro", "");
        assertTrue(show(new ShowScene(ChallengeFragment.getRouterName())) instanceof ChallengeFragment);

        String page = TestApp.urlHead() + "index_teacher.html?from=timeline";
        show(new ShowScene(page));
        assertEquals(page, TestApp.page(main.web_view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.web_view.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.container).getVisibility());

        show(new ShowScene("PhotoAlbumSearchFragment"));
        assertEquals(PhotoAlbumSearchFragment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showTypesStepBackInTheHistoryOrReload() {
        ShadowWebView page = TestApp.page(main.web_view);
        show(new ShowScene(ShowScene.SHOW_TYPE_REFRESH));
        assertEquals(1, page.getReloadInvocations());

        show(new ShowScene(TimelineFragment.getRouterName()));
        page.setCanGoBack(true);
        show(new ShowScene(ShowScene.SHOW_TYPE_HISTORY_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(View.VISIBLE, main.web_view.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.container).getVisibility());
    }
}
