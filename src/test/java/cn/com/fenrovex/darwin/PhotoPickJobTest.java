package cn.com.fenrovex.darwin;

import android.Manifest;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.com.fenrovex.darwin.adapter.GridViewAdapter;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.PhotoJobs.menu;
import static cn.com.fenrovex.darwin.PhotoJobs.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a photo: from the device's folders, from the user's cloud and posted photos, or the camera. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickJobTest {
    private DarwinServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
        PhotoJobs.useQuarorix(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLocalPhotoIsChosenFromItsFolderAndItsUploadAnswersThePage() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
        PhotoJobs.writeJpeg(photo, 40, 30);
        PhotoJobs.useNos(server);
        MainActivity main = PhotoJobs.mainPage();
        PhotoJobs.IMAGES.add(new String[]{"/storage/emulated/0/Download/a.png", "2", "Download"});
        PhotoJobs.IMAGES.add(new String[]{photo.getPath(), "1", "Camera"});
        List<View> rows = menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("local", "camera"))));

        rows.get(0).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        PhotoJobs.grant(Manifest.permission.READ_EXTERNAL_STORAGE);

        FoldersActivity folders = open(FoldersActivity.class);
        ListView list = (ListView) folders.findViewById(R.id.listview);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Camera", ((TextView) first.findViewById(R.id.title)).getText().toString());
        list.performItemClick(first, 0, 0);
        ChooseImageActivity choose = open(ChooseImageActivity.class);
        ((GridView) choose.findViewById(R.id.photo_album)).performItemClick(null, 0, 0);
        GestureImageActivity preview = open(GestureImageActivity.class);
        assertEquals("file://" + photo.getPath(), preview.getIntent().getStringExtra(GestureImageActivity.EXTRA_URL));
        preview.findViewById(R.id.select_btn).performClick();
        PhotoJobs.confirm();

        JSONObject stored = new JSONObject(PhotoJobs.reply(main));
        assertEquals("darwin-nos", stored.getString("bucket_name"));
        File nos = new File(main.getFilesDir(), "nos/darwin-nos/" + stored.getString("object_name"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(nos.toPath()));
    }

    @Test
    public void aCloudPhotoIsPreviewedAndConfirmedOnToTheReleasePage() throws Exception {
        MainActivity main = PhotoJobs.mainPage();
        menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("darwin", "local", "camera")))
                .put("uploadImg", new JSONObject().put("challengeId", "301").put("challengeName", "雨天").put("isRegister", ""))).get(0).performClick();

        PhotoActivity photos = open(PhotoActivity.class);
        GridView grid = (GridView) photos.findViewById(R.id.photo_album);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        GestureImageActivity preview = open(GestureImageActivity.class);
        assertEquals(server.getBaseUrl() + "files/p5003.jpg", preview.getIntent().getStringExtra(GestureImageActivity.EXTRA_URL));
        preview.findViewById(R.id.select_btn).performClick();
        PhotoJobs.confirm();

        assertEquals("{}", PhotoJobs.reply(main));
        ChallengReleaseActivity release = open(ChallengReleaseActivity.class);
        assertEquals(server.getBaseUrl() + "index_mypage.html#photo-info/createUrl/"
                        + (server.getBaseUrl() + "files/p5003.jpg").replace("/", "~") + "/301/雨天",
                TestApp.page(release.web_view).getLastLoadedUrl());
    }

    @Test
    public void cloudPhotosComeInPagesOf21AndEachSourceOpensItsPreview() throws Exception {
        for (int i = 0; i < 50; i++) {
            HttpURLConnection upload = (HttpURLConnection) new URL(server.getBaseUrl() + "darwin_photo_upload.do?userId=1001&token=token-1001&authCd="
                    + TouchTeamLab.getAuthCd("DARWIN_API_0021", "1001") + "&photoUrl=" + URLEncoder.encode(server.getBaseUrl() + "files/p5001.jpg", "UTF-8")).openConnection();
            assertEquals(200, upload.getResponseCode());
        }
        MainActivity main = PhotoJobs.mainPage();
        menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("darwin", "quarorix", "local")))).get(0).performClick();
        PhotoActivity photos = open(PhotoActivity.class);
        GridView grid = (GridView) photos.findViewById(R.id.photo_album);
        assertEquals(21, grid.getAdapter().getCount());
        pullAtTheEnd(grid);
        assertEquals(42, grid.getAdapter().getCount());
        pullAtTheEnd(grid);
        assertEquals(52, grid.getAdapter().getCount());

        menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("myphoto", "local")))).get(0).performClick();
        grid = (GridView) open(PhotoActivity.class).findViewById(R.id.photo_album);
        assertEquals(1, grid.getAdapter().getCount());

        TestApp.send(main.web_view, "setKey", new JSONObject().put("key", "token").put("value", "token-1001"));
        TestApp.send(main.web_view, "setKey", new JSONObject().put("key", "userId").put("value", "1001"));
        menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("quarorix", "local")))).get(0).performClick();
        grid = (GridView) open(PhotoActivity.class).findViewById(R.id.photo_album);
        assertEquals(21, grid.getAdapter().getCount());
        String picture = ((GridViewAdapter.PhotoViewModel) grid.getAdapter().getItem(0)).getImgUrl();
        grid.performItemClick(null, 0, 0);
        assertEquals(picture, PhotoJobs.started(GestureImageActivity.class).getStringExtra(GestureImageActivity.EXTRA_URL));

        server.stop();
        menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("darwin", "local")))).get(0).performClick();
        photos = open(PhotoActivity.class);
        assertEquals("请检查网络连接后重试", PhotoJobs.alert().getTitleText());
        PhotoJobs.confirm();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedOnToTheReleasePage() throws Exception {
        MainActivity main = PhotoJobs.mainPage();
        CameraActivity camera = PhotoJobs.takePhoto(main, new JSONObject().put("item", new JSONArray(Arrays.asList("camera", "local", "darwin")))
                .put("uploadImg", new JSONObject().put("challengeId", "301").put("challengeName", "雨天").put("isRegister", "")));
        assertEquals("确认上传？", PhotoJobs.alert().getTitleText());
        PhotoJobs.confirm();

        JSONObject stored = new JSONObject(PhotoJobs.reply(main));
        assertArrayEquals(Files.readAllBytes(PhotoJobs.scanned.toPath()), PhotoJobs.stored(stored));
        ChallengReleaseActivity release = open(ChallengReleaseActivity.class);
        assertTrue(camera.isFinishing());
        assertEquals(server.getBaseUrl() + "index_mypage.html#photo-info/create/darwin:" + stored.getString("end_point") + ":"
                        + stored.getString("object_name").replace("/", "%2F") + "/301/雨天",
                TestApp.page(release.web_view).getLastLoadedUrl());
    }

    /** Scrolls the grid to its last row and drags up there (two lifts: the second above the first). */
    private static void pullAtTheEnd(GridView grid) {
        grid.setSelection(grid.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
