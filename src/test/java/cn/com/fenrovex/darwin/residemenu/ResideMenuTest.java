package cn.com.fenrovex.darwin.residemenu;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResideMenuTest {
    private int itemClicks;
    private int contentClicks;

    @Test
    public void openMenuTakesItemTapsAndATapOnTheContentClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView content = new TextView(activity);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentClicks++;
            }
        });
        activity.setContentView(content);

        ResideMenu menu = new ResideMenu(activity);
        menu.attachToActivity(activity);
        menu.setTranslationXValue(0.6f);
        ResideMenuItem item = new ResideMenuItem(activity, android.R.drawable.ic_menu_add, "item", "page.html", 3);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicks++;
            }
        });
        menu.addMenuItem(item, 1);
        ArrayList<LinearLayout> items = new ArrayList<>();
        items.add(item);
        shadowOf(getMainLooper()).idle();

        menu.openMenu(1, items);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(menu.isOpened());

        int width = menu.getScreenWidth();
        tap(menu, width * 0.1f, item.getTop() + item.getHeight() / 2f);
        assertEquals(1, itemClicks);
        assertTrue(menu.isOpened());

        tap(menu, width * 0.9f, 200);
        assertFalse(menu.isOpened());
        assertEquals(0, contentClicks);
    }

    private void tap(View target, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        target.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(getMainLooper()).idle();
    }
}
