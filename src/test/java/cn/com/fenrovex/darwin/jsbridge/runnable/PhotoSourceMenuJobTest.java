package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoActivity;
import cn.com.fenrovex.darwin.PhotoJobs;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.PhotoJobs.menu;
import static cn.com.fenrovex.darwin.PhotoJobs.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The page's photo-source menu: showGalleryStorageList's rows and the keys it stores. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourceMenuJobTest {
    private DarwinServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePageGetsTheRowsItNamesInOrderAndTheCopyrightRowAnswersIt() throws Exception {
        MainActivity main = PhotoJobs.mainPage();
        JSONObject params = new JSONObject()
                .put("item", new JSONArray(Arrays.asList("local", "camera", "myphoto", "darwinChallenge", "darwin",
                        "darwinPhoto", "quarorix", "changePhoto", "timelineConfig", "versionConfig")))
                .put("clickItems", new JSONObject().put("changePhoto", new JSONArray().put("local")))
                .put("params", new JSONObject().put("timelineConfig", new JSONObject().put("type", "splash")))
                .put("uploadImg", new JSONObject().put("challengeId", "301").put("challengeName", "雨天")
                        .put("isRegister", "1").put("tags", "街拍").put("copyright", "1"))
                .put("register", 1).put("fromChatRomm", "n").put("type", "challenge");
        List<View> rows = menu(main, params);

        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            titles.add(title(row));
        }
        assertEquals(Arrays.asList("手机相册", "相机拍照", "大影家投稿照片", "大影家投稿照片", "大影家云相册", "大影家云相册",
                "LOFTER相册", "照片变更", "封面显示设定", "版权设定", "取消"), titles);
        UserDAO dao = new UserDAO(main);
        String[][] stored = {{"fromChatRomm", "n"}, {"showGalleryType", "challenge"}, {"itemsLength", "10"},
                {main.getString(R.string.show_item_num), "10"}, {"challengeId", "301"}, {"challengeName", "雨天"},
                {"isRegister", "1"}, {"DaoKeys.ShowGalleryStorageList.AUTOCHALLENGE", "1"},
                {"DaoKeys.ShowGalleryStorageList.AUTO_CHALLENGE_TAGES", "街拍"},
                {"DaoKeys.ShowGalleryStorageList.AUTO_CHALLENGE_COPYRIGHT", "1"}};
        for (String[] key : stored) {
            assertEquals(key[0], key[1], dao.readKey(key[0]));
        }

        rows.get(9).performClick();
        assertEquals("{\"key\":\"versionConfig\",\"value\":\"\"}", PhotoJobs.reply(main));
        assertFalse(PhotoJobs.dialog().isShowing());
    }

    @Test
    public void rowsThatOpenNoScreen() throws Exception {
        MainActivity main = PhotoJobs.mainPage();
        List<View> rows = menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("myphoto", "changePhoto")))
                .put("disableSelection", new JSONObject().put("myphoto", "本挑战不能使用投稿照片"))
                .put("clickItems", new JSONObject().put("changePhoto", new JSONArray(Arrays.asList("local", "camera")))));

        rows.get(0).performClick();
        assertEquals("本挑战不能使用投稿照片", ShadowToast.getTextOfLatestToast());
        assertNull(new UserDAO(main).readKey(main.getString(R.string.albumSelect)));

        rows.get(1).performClick();
        List<View> nested = PhotoJobs.rows();
        assertEquals(Arrays.asList("手机相册", "相机拍照", "取消"), Arrays.asList(title(nested.get(0)), title(nested.get(1)), title(nested.get(2))));
        nested.get(2).performClick();
        assertFalse(PhotoJobs.dialog().isShowing());
        // Without clickItems the row only closes the menu.
        rows = menu(main, new JSONObject().put("item", new JSONArray().put("changePhoto")));
        assertTrue(PhotoJobs.dialog().isShowing());
        rows.get(0).performClick();
        assertFalse(PhotoJobs.dialog().isShowing());

        TestApp.send(main.web_view, "showGalleryStorageList", new JSONObject().put("item", new JSONArray().put("darwinChallengeClear")));
        assertEquals(PhotoActivity.class.getName(), PhotoJobs.started(PhotoActivity.class).getComponent().getClassName());
        assertEquals(PhotoActivity.CLEARED_DAWRIN_PHOTO, new UserDAO(main).readKey(main.getString(R.string.albumSelect)));
    }
}
