package cn.com.fenrovex.darwin.sns;

import android.content.ComponentName;
import android.content.Intent;

import org.json.JSONArray;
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
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's socialLogin with each vendor, the Quarorix sign-in callback and binding, and getQuarorixFollower. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginJobTest extends MainJob {
    private static final String CANCEL = "{\"result\":\"-1\",\"error\":\"cancel\"}";

    @Override
    protected void beforeStart() {
        UserDAO dao = new UserDAO(org.robolectric.RuntimeEnvironment.getApplication());
        dao.saveKey("environment", "quarorix");
        dao.saveKey("quarorix_api", server.getBaseUrl());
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

    /** The page binds Quarorix (a status other than "login"); the Quarorix app answers with the code. */
    private quarorixEntryActivity bindQuarorix(String code) throws Exception {
        TestApp.installApp("com.quarorix.android", 40);
        assertNull(TestApp.send(main.web_view, "socialLogin", new JSONObject().put("vendor", "quarorix").put("status", "bind")));
        return Robolectric.buildActivity(quarorixEntryActivity.class, new Intent()
                .putExtra("extra_result_name", true).putExtra("extra_result_content_name", code)).setup().get();
    }

    @Test
    public void aQuarorixBindingAnswersThePageWithTheTokenAndUserAndStoresTheToken() throws Exception {
        assertTrue(main.getPackageManager().getActivityInfo(new ComponentName(main, quarorixEntryActivity.class), 0).exported);
        bindQuarorix("qcode-1001");
        assertTrue(TestApp.waitFor(() -> TestApp.lastReply(main.web_view) != null));
        JSONObject reply = new JSONObject(TestApp.lastReply(main.web_view));
        assertEquals("quarorix-1001", reply.getString("access_token"));
        assertEquals("77001", reply.getString("uid"));
        assertEquals("阿光的光影", reply.getString("nickName"));
        assertEquals("quarorix-1001", new JSONObject(new UserDAO(main).readKey(main.getString(R.string.quarorix_token))).getString("access_token"));
        assertTrue(TouchQuarorix.isBindQuarorix());
    }

    @Test
    public void aRefusedQuarorixCodeClosesTheBindingWithNoAnswerAndNoToken() throws Exception {
        String before = TestApp.page(main.web_view).getLastEvaluatedJavascript();
        quarorixEntryActivity entry = bindQuarorix("qcode-expired");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(before, TestApp.page(main.web_view).getLastEvaluatedJavascript());
        assertTrue(entry.isFinishing());
        assertFalse(TouchQuarorix.isBindQuarorix());
    }

    @Test
    public void getQuarorixFollowerAnswersThePageWithTheFollowsOfTheUsersQuarorixAccount() throws Exception {
        TestApp.send(main.web_view, "setKey", new JSONObject().put("key", "userId").put("value", "1001"));
        TestApp.send(main.web_view, "setKey", new JSONObject().put("key", "token").put("value", "token-1001"));

        JSONObject reply = new JSONObject(TestApp.send(main.web_view, "getQuarorixFollower", null));
        assertEquals("1", reply.getString("isString"));
        JSONArray follows = reply.getJSONArray("value");
        assertEquals(3, follows.length());
        assertEquals("77002", follows.getJSONObject(0).getString("uid"));
        assertEquals("小雨看海", follows.getJSONObject(0).getString("nickName"));
    }

    @Test
    public void getQuarorixFollowerAnswersTheServersErrorForAUserWithoutQuarorix() throws Exception {
        TestApp.send(main.web_view, "setKey", new JSONObject().put("key", "userId").put("value", "1002"));
        TestApp.send(main.web_view, "setKey", new JSONObject().put("key", "token").put("value", "token-1002"));

        String reply = TestApp.send(main.web_view, "getQuarorixFollower", null);
        assertEquals("未绑定Lofter", new JSONObject(reply).getString("error"));
    }
}
