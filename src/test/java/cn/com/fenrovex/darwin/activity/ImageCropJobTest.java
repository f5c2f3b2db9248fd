package cn.com.fenrovex.darwin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoActivity;
import cn.com.fenrovex.darwin.PhotoJobs;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.pedant.SweetAlert.SweetAlertDialog;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.PhotoJobs.menu;
import static cn.com.fenrovex.darwin.PhotoJobs.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cropping a cover or timeline picture, and placing the logo on a cover. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageCropJobTest {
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
    public void theCoverIsCroppedWhereItWasThenTheLogoDraggedAndThePageGetsBoth() throws Exception {
        JSONObject cover = new JSONObject().put("type", "splash").put("imageUrl", server.getBaseUrl() + "files/p5001.jpg")
                .put("title", "封面").put("crop", "crop=10_4_18_32").put("location", "dx=200&dy=300");
        View row = menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("timelineConfig", "versionConfig")))
                .put("params", new JSONObject().put("timelineConfig", cover))).get(0);
        assertEquals("封面显示设定", PhotoJobs.title(row));
        row.performClick();

        ImageCropActivity crop = open(ImageCropActivity.class);
        assertEquals("封面", ((TextView) crop.findViewById(R.id.title)).getText().toString());
        assertArrayEquals(new float[]{10, 4, 28, 4, 28, 36, 10, 36}, frame(crop), 0);
        PhotoJobs.dialog().findViewById(R.id.guide_edit).performClick();
        crop.findViewById(R.id.imagecrop_confirm).performClick();

        Intent place = PhotoJobs.started(LogoPositionSetActivity.class);
        LogoPositionSetActivity logo = Robolectric.buildActivity(LogoPositionSetActivity.class, place).setup().get();
        View mark = logo.findViewById(R.id.overlay_view_container);
        long now = SystemClock.uptimeMillis();
        mark.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 65, 35, 0));
        logo.findViewById(R.id.confirm).performClick();

        JSONObject placed = new JSONObject(PhotoJobs.reply(main));
        assertEquals("crop=10_4_18_32", placed.getString("crop"));
        String[] location = placed.getString("location").split("&dy=");
        assertEquals("dx=260", location[0]);
        assertTrue(Integer.parseInt(location[1]) > 300);
        shadowOf(crop).receiveResult(place, shadowOf(logo).getResultCode(), null);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void theImageCropCommandTimelinePicturesAndClearedPhotos() throws Exception {
        TestApp.send(main.web_view, "imageCrop", new JSONObject().put("imageUrl", server.getBaseUrl() + "files/p5001.jpg")
                .put("setLogoLocation", "splash"));
        ImageCropActivity crop = open(ImageCropActivity.class);
        assertArrayEquals(new float[]{23, 5, 41, 5, 41, 43, 23, 43}, frame(crop), 0);
        crop.findViewById(R.id.imagecrop_confirm).performClick();
        open(LogoPositionSetActivity.class).findViewById(R.id.confirm).performClick();
        assertEquals("crop=23_5_18_38", new JSONObject(PhotoJobs.reply(main)).getString("crop"));

        JSONObject timeline = new JSONObject().put("imageUrl", server.getBaseUrl() + "files/p5001.jpg");
        View row = menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("timelineConfig", "versionConfig")))
                .put("params", new JSONObject().put("timelineConfig", timeline))).get(0);
        assertEquals("影家首页显示设定", PhotoJobs.title(row));
        row.performClick();
        crop = open(ImageCropActivity.class);
        assertArrayEquals(new float[]{8, 0, 56, 0, 56, 48, 8, 48}, frame(crop), 0);
        crop.findViewById(R.id.imagecrop_confirm).performClick();
        assertEquals("{\"key\":\"timelineConfig\",\"value\":\"crop=8_0_48_48\"}", PhotoJobs.reply(main));

        menu(main, new JSONObject().put("item", new JSONArray(Arrays.asList("changePhoto", "local")))
                .put("clickItems", new JSONObject().put("changePhoto", new JSONArray().put("darwinChallengeClear")))).get(0).performClick();
        PhotoActivity cleared = open(PhotoActivity.class);
        ((GridView) cleared.findViewById(R.id.photo_album)).performItemClick(null, 0, 0);
        Intent edit = PhotoJobs.started(ImageCropActivity.class);
        assertEquals(server.getBaseUrl() + "files/p5001.jpg", edit.getStringExtra(ImageCropActivity.EXTRA_IMG_ORI_URL));
        assertEquals("5001", edit.getStringExtra(ImageCropActivity.EXTRA_PHOTO_ID));
        assertEquals(ImageCropActivity.FROM_TYPE_SPLASH, edit.getStringExtra(ImageCropActivity.EXTRA_FROM));
        assertFalse(edit.getBooleanExtra(ImageCropActivity.EXTRA_SHOW_SKIP, true));
        shadowOf(cleared).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(cleared.isFinishing());
    }

    /** The crop frame once the picture has loaded, in the picture's pixels. */
    private static float[] frame(ImageCropActivity crop) throws Exception {
        final CropImageView view = (CropImageView) crop.findViewById(R.id.imagecrop_img);
        PhotoJobs.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getCropPoints()[2] > 0 && !(PhotoJobs.dialog() instanceof SweetAlertDialog && PhotoJobs.dialog().isShowing());
            }
        });
        return view.getCropPoints();
    }
}
