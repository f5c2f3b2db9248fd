package cn.com.fenrovex.darwin;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.com.fenrovex.darwin.database.UserDAO;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: the launcher opens the intro, the rules dialog, then the login page in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private DarwinServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.destroy();
        }
        server.stop();
    }

    @Test
    public void firstLaunchAsksForTheRulesThenTheIntroOpensTheLoginPage() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        ((CheckBox) rules.findViewById(R.id.checkbox)).setChecked(true);
        rules.findViewById(R.id.btn_agree).performClick();
        assertEquals("true", new UserDAO(index).readKey("HasShowTimelineVerify"));

        ViewPager pager = (ViewPager) index.findViewById(R.id.index_view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        pager.findViewById(R.id.index_button).performClick();

        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String loginPage = TestApp.urlHead() + "index_login.html#";
        assertEquals(loginPage, next.getStringExtra("webview_url"));

        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(loginPage, TestApp.page(main.get().web_view).getLastLoadedUrl());
        assertEquals(TestApp.urlHead(), TestApp.send(main.get().web_view, "getKey", new org.json.JSONObject().put("key", "url_head")));
    }
}
