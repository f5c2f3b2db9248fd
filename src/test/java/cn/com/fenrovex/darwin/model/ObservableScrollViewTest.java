package cn.com.fenrovex.darwin.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObservableScrollViewTest {
    private int ends;

    @Test
    public void reportsOnlyScrollsThatReachTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObservableScrollView scrollView = new ObservableScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(3000);
        scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollEnded(ObservableScrollView view, int x, int y, int oldx, int oldy) {
                ends++;
            }
        });
        activity.setContentView(scrollView);
        shadowOf(getMainLooper()).idle();

        scrollView.scrollTo(0, 500);
        assertEquals(0, ends);
        scrollView.scrollTo(0, 3000);
        assertEquals(1, ends);
        scrollView.scrollTo(0, 200);
        assertEquals(1, ends);
    }
}
