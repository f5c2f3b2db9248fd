package cn.com.fenrovex.darwin.helper;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.com.fenrovex.darwin.MainJob;
import cn.com.fenrovex.darwin.ChallengReleaseActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import wendu.webviewjavascriptbridge.WVJBWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The back key: a listening page gets it through its callback, each native scene goes where its route says. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyJobTest extends MainJob {
    @Override
    protected Intent launchIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("webview_url", TestApp.urlHead() + "index_setting.html?from=timeline");
    }

    private Fragment back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String lastReply(WVJBWebView webView) throws Exception {
        String script = TestApp.page(webView).getLastEvaluatedJavascript();
        return new JSONArray("[" + script.substring(script.indexOf(',') + 1, script.lastIndexOf(')')) + "]").getString(0);
    }

    private Fragment show(ShowScene scene) {
        EventBus.getDefault().post(scene);
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void aPageListeningToBackGetsTheBackKeyThroughItsCallback() throws Exception {
        TestApp.send(main.web_view, "listenToBack", new JSONObject().put("back", true).put("isBackTimeLine", "false"));
        back();

        assertTrue(new JSONObject(lastReply(main.web_view)).getBoolean("back"));
        assertTrue(TestApp.page(main.web_view).getLastLoadedUrl().endsWith("index_setting.html?from=timeline"));
        assertFalse(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void eachNativeSceneGoesBackWhereItsRouteSays() {
        Bundle fromSetting = new Bundle();
        fromSetting.putString("extraPageFrom", "SETTING");
        assertTrue(show(new ShowScene(NewsFragment.getRouterName(), true, fromSetting)) instanceof NewsFragment);
        back();
        assertEquals(TestApp.urlHead() + "index_setting.html?from=timeline", TestApp.page(main.web_view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.web_view.getVisibility());

        new UserDAO(main).saveKey("key_show_scene_challenge_intro", "");
        show(new ShowScene(ChallengeFragment.getRouterName()));
        assertTrue(back() instanceof TimelineFragment);

        back();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void theChallengeReleasePageGetsItsBackKeyToo() throws Exception {
        new UserDAO(main).saveKey("storage_picture_url", TestApp.urlHead() + "files/p5001.jpg");
        ActivityController<ChallengReleaseActivity> release = Robolectric.buildActivity(ChallengReleaseActivity.class).setup();
        TestApp.send(release.get().getWebview(), "listenToBack", new JSONObject().put("back", true));
        release.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        assertTrue(new JSONObject(lastReply(release.get().getWebview())).getBoolean("back"));
        release.destroy();
    }
}
