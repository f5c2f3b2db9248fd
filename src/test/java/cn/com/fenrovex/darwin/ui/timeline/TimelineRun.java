package cn.com.fenrovex.darwin.ui.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the timeline, news and popup tests share: the app opened on the timeline by its page. */
public final class TimelineRun {

    private TimelineRun() {
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper and its clock until the condition holds, for at most a few seconds. */
    public static void await(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.holds());
    }

    /** The state a first run leaves: rules agreed, timeline guide seen. */
    public static UserDAO afterFirstRun() {
        UserDAO dao = new UserDAO(RuntimeEnvironment.getApplication());
        dao.saveKey("HasShowTimelineVerify", "true");
        dao.saveKey("HasShowTimelineGuide", "true");
        return dao;
    }

    /** MainActivity on the login page, whose page signs user 1001 in and opens the timeline. */
    public static MainActivity start() throws Exception {
        return open().get();
    }

    public static ActivityController<MainActivity> open() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("webview_url", TestApp.urlHead() + "index_login.html#")).setup();
        TestApp.send(controller.get().web_view, "setUser", TestApp.signIn());
        TestApp.send(controller.get().web_view, "showTimeLine", new JSONObject());
        return controller;
    }

    public static TimelineFragment timeline(MainActivity main) {
        return (TimelineFragment) main.getFragmentManager().findFragmentByTag(TimelineFragment.getRouterName());
    }

    public static RecyclerView feed(MainActivity main) {
        return (RecyclerView) timeline(main).getView().findViewById(R.id.timeline_recycler_view);
    }

    /** The next screen the activity started, passing over the system's permission requests. */
    public static Intent started(Activity activity) throws Exception {
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A finger pulls the view down from its top, or up from its bottom, and lets go. */
    public static void pull(View view, boolean down) {
        float x = view.getWidth() / 2f;
        float from = down ? 10 : view.getHeight() - 10;
        float step = down ? 40 : -40;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
    }

    /** The row at the feed's position (0 is the banner row, then one card a photo, newest first). */
    public static View row(MainActivity main, int position) {
        RecyclerView feed = feed(main);
        feed.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }
}
