package cn.com.fenrovex.darwin.group.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {
    private MyListView listView;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new MyListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        listView.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pullingUpPastTheEndLoadsMoreOnceUntilStopped() {
        drag(-300);
        assertEquals(1, loads);
        assertEquals(0, refreshes);

        shadowOf(getMainLooper()).idle();
        drag(-300);
        assertEquals(1, loads);

        listView.stopLoadMore();
        drag(-300);
        assertEquals(2, loads);
    }

    @Test
    public void pullingDownPastTheTopRefreshes() {
        drag(300);
        assertEquals(1, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void shortOrDisabledPullsDoNothing() {
        drag(-20);
        drag(20);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        drag(-300);
        drag(300);
        assertEquals(0, loads);
        assertEquals(0, refreshes);
    }

    private void drag(int dy) {
        long time = SystemClock.uptimeMillis();
        float x = 50;
        float y = 200;
        send(time, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            send(time + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f);
        }
        send(time + 120, MotionEvent.ACTION_UP, x, y + dy);
    }

    private void send(long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        listView.dispatchTouchEvent(event);
        event.recycle();
    }
}
