package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.fenrovex.darwin.CameraActivity;
import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoJobs;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.user.UserProfileFragment;
import cn.pedant.SweetAlert.SweetAlertDialog;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.PhotoJobs.takePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After the upload to storage: where the photo goes next, and the checks before it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadJobTest {
    /** The photo URL the code builds for an object on OSS (bucket.end_point/object). */
    private static final String OSS = "https://darwin\\.localhost:\\d+/upload/1001/\\d+\\.jpg";
    private DarwinServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
        main = PhotoJobs.mainPage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUploadedPhotoGoesToTheChatTheGroupTheChallengeOrTheAvatar() throws Exception {
        CameraActivity camera = upload(new JSONObject().put("item", items("camera", "local")).put("fromChatRomm", "y"));
        Intent chat = broadcast(ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION);
        assertEquals(2, chat.getIntExtra(ChatRoomActivity.EXTRA_OPERATION_TYPE, 0));
        assertTrue(chat.getStringExtra(ChatRoomActivity.EXTRA_OPERATION_DATA).matches(OSS));
        assertTrue(camera.isFinishing());

        camera = upload(new JSONObject().put("item", items("camera", "local", "darwin")).put("type", "group"));
        JSONObject answer = new JSONObject(PhotoJobs.reply(main));
        assertEquals("darwin", answer.getString("bucket_name"));
        assertArrayEquals(Files.readAllBytes(PhotoJobs.scanned.toPath()), PhotoJobs.stored(answer));
        assertTrue(camera.isFinishing());

        camera = upload(new JSONObject().put("item", items("camera", "local", "darwin")).put("register", 1)
                .put("uploadImg", new JSONObject().put("challengeId", "301").put("challengeName", "雨天")
                        .put("isRegister", "1").put("tags", "街拍").put("copyright", "1")));
        finished(camera);
        TouchTeamLab teamLab = new TouchTeamLab(main);
        JSONObject posted = teamLab.send(teamLab.getMyphotoList("token-1001", "1001", 1, 21))
                .getJSONObject("results").getJSONArray("photo").getJSONObject(0);
        assertTrue(posted.getString("photoUrl").matches(OSS));
        assertEquals("0", new UserDAO(main).readKey("DaoKeys.ShowGalleryStorageList.AUTOCHALLENGE"));

        new UserDAO(main).saveKey("isFromNativeUserProfile", "true");
        camera = upload(new JSONObject().put("item", items("camera", "local")));
        assertTrue(broadcast(UserProfileFragment.ACTION_AVATOR_CHANGED).getStringExtra("photoUrl").matches(OSS));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aPhotoOverTheSizeOrOfAnotherTypeIsRefusedWithTheCodesMessage() throws Exception {
        UserDAO dao = new UserDAO(main);
        dao.saveKey(main.getString(R.string.photo_upload_image_size), "100");
        upload(new JSONObject().put("item", items("camera", "local", "darwin")));
        assertEquals("上传失败上传图片不能大于10MB", failure().getTitleText());

        dao.saveKey(main.getString(R.string.avatar_upload_image_type), "*.png");
        upload(new JSONObject().put("item", items("camera", "local")));
        assertEquals("照片类型不匹配:*.png", failure().getContentText());

        dao.saveKey("user", new JSONObject().put("userId", "1001").put("accessToken", "expired").toString());
        upload(new JSONObject().put("item", items("camera", "local")));
        assertEquals("请检查网络连接后重试", failure().getContentText());
        int alerts = 0;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            alerts += shown instanceof SweetAlertDialog && "请检查网络连接后重试".equals(((SweetAlertDialog) shown).getContentText()) ? 1 : 0;
        }
        assertEquals(1, alerts);
    }

    private static JSONArray items(String... items) {
        return new JSONArray(Arrays.asList(items));
    }

    /** Takes a photo from the menu the page opens with these params and confirms its upload. */
    private CameraActivity upload(JSONObject params) throws Exception {
        CameraActivity camera = takePhoto(main, params);
        PhotoJobs.confirm();
        return camera;
    }

    private static void finished(final CameraActivity camera) throws Exception {
        PhotoJobs.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.isFinishing();
            }
        });
    }

    /** The upload's dialog once it shows an error. */
    private static SweetAlertDialog failure() throws Exception {
        PhotoJobs.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PhotoJobs.alert().getAlerType() == SweetAlertDialog.ERROR_TYPE || "上传失败".equals(PhotoJobs.alert().getTitleText());
            }
        });
        return PhotoJobs.alert();
    }

    private static Intent broadcast(final String action) throws Exception {
        PhotoJobs.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent(action) != null;
            }
        });
        return sent(action);
    }

    private static Intent sent(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
