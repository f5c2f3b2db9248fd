package cn.com.fenrovex.darwin;

import android.Manifest;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.pedant.SweetAlert.SweetAlertDialog;
import darwinserver.DarwinServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the photo job tests share: the page's photo-source menu, the device's media store (its image
 * folders and the camera's scan of a new file), the screens the app starts, Quarorix and its storage
 * (NOS) pointed at the server stand-in, and what the stand-in stores for OSS.
 */
public final class PhotoJobs {

    private PhotoJobs() {
    }

    /** The device's images, {path, bucket id, bucket name}; the last file the camera had scanned. */
    public static final List<String[]> IMAGES = new ArrayList<>();
    public static File scanned;
    private static String seen;
    private static ActivityController<MainActivity> page;

    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] image : IMAGES) {
                cursor.addRow(new Object[]{image[0], image[1], image[2]});
            }
            return cursor;
        }

        /** MediaStore.scanFile, which a file:// camera output goes through. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The signed-in user's page in MainActivity, with the device's media store in place. */
    public static MainActivity mainPage() {
        IMAGES.clear();
        seen = null;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        page = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("webview_url", TestApp.urlHead() + "index.html")).setup();
        return page.get();
    }

    /** The user answers the system's permission screen, and the page is in front again. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        page.pause().resume();
    }

    /** Uploads go to NOS ("quarorix" environment) instead of OSS, the shipped setting. */
    public static void useNos(DarwinServer server) {
        useQuarorix(server);
        new UserDAO(RuntimeEnvironment.getApplication()).saveKey("environment", "quarorix");
    }

    /** The user's Quarorix token, and the Quarorix open API on the stand-in. */
    public static void useQuarorix(DarwinServer server) {
        UserDAO dao = new UserDAO(RuntimeEnvironment.getApplication());
        dao.saveKey("quarorix_api", server.getBaseUrl());
        dao.saveKey("quarorix_token", "{\"access_token\":\"quarorix-1001\"}");
    }

    /** The bytes the OSS stand-in holds for the object in the page's answer (object_name at end_point). */
    public static byte[] stored(JSONObject answer) throws Exception {
        try (InputStream in = new URL("https://" + answer.getString("end_point") + "/" + answer.getString("object_name")).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Sends showGalleryStorageList and returns the rows of the menu it shows. */
    public static List<View> menu(MainActivity main, JSONObject params) throws Exception {
        TestApp.send(main.web_view, "showGalleryStorageList", params);
        return rows();
    }

    /** The rows of the menu shown last. */
    public static List<View> rows() {
        ViewGroup layout = (ViewGroup) dialog().findViewById(R.id.dialog_share_layout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            rows.add(layout.getChildAt(i));
        }
        return rows;
    }

    public static String title(View row) {
        return ((TextView) row.findViewById(R.id.sns_title_span_text)).getText().toString();
    }

    /** The next screen of this class the app starts, waiting for it (other starts are passed over). */
    public static Intent started(final Class<? extends Activity> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent; found[0] == null
                        && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static <T extends Activity> T open(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static SweetAlertDialog alert() {
        return (SweetAlertDialog) dialog();
    }

    public static void confirm() {
        alert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Runs the main looper and its delayed tasks until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The text of the page's latest reply, waiting for one newer than the last this returned. */
    public static String reply(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String now = TestApp.page(main.web_view).getLastEvaluatedJavascript();
                return now != null && !now.equals(seen);
            }
        });
        String script = TestApp.page(main.web_view).getLastEvaluatedJavascript();
        if (script == null || script.equals(seen)) {
            return null;
        }
        seen = script;
        return new org.json.JSONArray("[" + script.substring(script.indexOf(',') + 1, script.lastIndexOf(')')) + "]").getString(0);
    }

    /**
     * Opens the menu, taps the camera row (the first), grants the camera and storage, and lets the
     * system camera take a photo into the file the app named; returns the camera screen asking to
     * upload it.
     */
    public static CameraActivity takePhoto(MainActivity main, JSONObject params) throws Exception {
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        menu(main, params).get(0).performClick();
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = open(CameraActivity.class);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        writeJpeg(scanned, 48, 36);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        return camera;
    }

    public static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
