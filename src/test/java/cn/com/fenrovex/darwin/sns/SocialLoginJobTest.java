package cn.com.fenrovex.darwin.sns;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.MainJob;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.lofterapi.quarorixEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's socialLogin with each vendor, the Quarorix sign-in callback, and getQuarorixFollower. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginJobTest extends MainJob {
    private static final String CANCEL = "{\"result\":\"-1\",\"error\":\"cancel\"}";

    @Override
    protected void beforeStart() {
        new UserDAO(org.robolectric.RuntimeEnvironment.getApplication()).saveKey("environment", "quarorix");
    }

    private String login(String vendor) throws Exception {
        return TestApp.send(main.web_view, "socialLogin", new JSONObject().put("vendor", vendor).put("status", "login"));
    }

    @Test
    public void eachVendorAnswersThePageWithWhatItsSignInServiceSays() throws Exception {
        assertEquals(CANCEL, login("weibo"));
        assertEquals("授权失败", TestApp.lastToast());
        assertEquals("未安装微信", new JSONObject(login("WeChat")).getString("error"));
        assertEquals("未安装QQ", new JSONObject(login("qq")).getString("error"));
        assertEquals("login", new UserDAO(main).readKey(main.getString(R.string.social_login_status)));

        TestApp.installApp("com.tencent.mobileqq", 1);
        assertEquals(CANCEL, login("qq"));
    }

    @Test
    public void aQuarorixSignInOpensQuarorixWhoseAnswerReachesThePage() throws Exception {
        assertNull(login("quarorix"));
        assertEquals("未安装Quarorix", TestApp.lastToast());

        TestApp.installApp("com.quarorix.android", 40);
        assertNull(login("quarorix"));
        Intent oauth = shadowOf(main).getNextStartedActivity();
        assertEquals("com.quarorix.android.activity.QuarorixOauthActivity", oauth.getComponent().getClassName());
        assertEquals("getinfo,post", oauth.getStringExtra("extra_sdk_scope"));
        assertEquals(main.getPackageName(), oauth.getStringExtra("extra_app_pkg"));

        quarorixEntryActivity entry = Robolectric.buildActivity(quarorixEntryActivity.class, new Intent()
                .putExtra("extra_result_name", false).putExtra("extra_result_content_name", "not signed in")).setup().get();
        assertTrue(TestApp.waitFor(() -> CANCEL.equals(TestApp.lastReply(main.web_view))));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void getQuarorixFollowerAnswersTheServersErrorForAUserWithoutQuarorix() throws Exception {
        TestApp.send(main.web_view, "setKey", new JSONObject().put("key", "userId").put("value", "1002"));
        TestApp.send(main.web_view, "setKey", new JSONObject().put("key", "token").put("value", "token-1002"));

        String reply = TestApp.send(main.web_view, "getQuarorixFollower", null);
        assertEquals("未绑定Lofter", new JSONObject(reply).getString("error"));
    }
}
