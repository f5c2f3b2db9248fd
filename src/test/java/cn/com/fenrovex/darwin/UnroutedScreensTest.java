package cn.com.fenrovex.darwin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import cn.com.fenrovex.darwin.model.ObservableScrollView;
import cn.com.fenrovex.darwin.residemenu.ResideMenuItem;
import com.readystatesoftware.viewbadger.BadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app routes to, each opened by the intent the host sends. */
@RunWith(RobolectricTestRunner.class)
public class UnroutedScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theNoNetworkBroadcastOpensTheErrorPageWhoseButtonReloadsOnlyOnline() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        app.sendBroadcast(new Intent("withoutnetwork"));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        main.destroy();
        assertEquals(ErrorPage.class.getName(), opened.getComponent().getClassName());

        ErrorPage page = Robolectric.buildActivity(ErrorPage.class, opened).setup().get();
        assertEquals("错误页面", text(page, R.id.main_title_bar_text_only));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        page.findViewById(R.id.share).performClick();
        assertEquals("网络连接失败，请稍后再试", TestApp.lastToast());
        assertTrue(!page.isFinishing());

        shadowOf(network).setActiveNetworkInfo(online);
        page.findViewById(R.id.share).performClick();
        assertEquals(PhotoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    private static MatrixCursor images(int count) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = 0; i < count; i++) {
            cursor.addRow(new Object[]{i, "/sdcard/DCIM/img" + i + ".jpg"});
        }
        return cursor;
    }

    @Test
    public void theEvaluationScreenShowsTheDevicesImages21AtATime() throws Exception {
        TestApp.provide(MediaStore.AUTHORITY, uri -> images(25));
        EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
        GridLayout album = (GridLayout) evaluation.findViewById(R.id.evaluation_album);
        assertEquals(21, album.getChildCount());
        assertEquals("留言评价", text(evaluation, R.id.main_title_bar_text_only));

        View edit = evaluation.findViewById(R.id.evaluation_edit_text);
        assertEquals(View.GONE, edit.getVisibility());
        album.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());

        ObservableScrollView scroll = (ObservableScrollView) evaluation.findViewById(R.id.evaluation_scroll_view);
        scroll.scrollTo(0, 100000);
        assertEquals(25, album.getChildCount());
    }

    @Test
    public void theNotificationListShowsItsRowsAndItsArrowCloses() {
        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        LinearLayout list = (LinearLayout) notices.findViewById(R.id.notification_list);
        assertEquals(20, list.getChildCount());
        assertEquals("message19", ((ResideMenuItem) list.getChildAt(19)).getTitle().getText().toString());
        View bar = notices.getSupportActionBar().getCustomView();
        ViewGroup numberBox = (ViewGroup) bar.findViewById(R.id.notification_number);
        BadgeView badge = (BadgeView) numberBox.getChildAt(1);
        assertEquals("20", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        bar.findViewById(R.id.notification_arrow).performClick();
        assertTrue(notices.isFinishing());
    }

    @Test
    public void theCameraSensorScreenAsksTheCameraForAPhoto() {
        CameraSensorActivity camera = Robolectric.buildActivity(CameraSensorActivity.class).setup().get();
        assertTrue(new File(app.getFilesDir(), "DarwinCamera").isDirectory());
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(2, capture.intent.getIntExtra("camerasensortype", 0));
        assertEquals(1, capture.requestCode);
    }

    @Test
    public void theOtherScreensOpenAndThePackageBroadcastsReachTheInstallReceiver() {
        assertTrue(Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(android.R.id.content) != null);
        assertTrue(!Robolectric.buildActivity(ImageScaleActivity.class,
                new Intent().putExtra(ImageScaleActivity.INTENT_URL, "x")).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WBAuthActivity.class).setup().pause().get().findViewById(android.R.id.content) != null);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mobileqq"));
        assertTrue(shadowOf((android.app.Application) app).hasReceiverForIntent(added));
    }
}
