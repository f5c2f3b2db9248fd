package cn.com.fenrovex.darwin.myimageview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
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
public class PinchImageViewTest {
    private Activity activity;
    private PinchImageView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PinchImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void doubleTapZoomsToMaxScaleAndBack() {
        view.setMaxScale(2f);
        view.setImageDrawable(drawable(200, 100));
        assertEquals(400f, shown().width(), 0.5f);
        assertFalse(view.canScrollHorizontally(1));

        doubleTap(200, 200);
        assertEquals(800f, shown().width(), 0.5f);
        assertTrue(view.canScrollHorizontally(1));
        assertTrue(view.canScrollHorizontally(-1));

        doubleTap(200, 200);
        assertEquals(400f, shown().width(), 0.5f);
    }

    @Test
    public void dectorPlacesTheImageInsteadOfFittingIt() {
        view.setInnerMatrixDector(new PinchImageView.InnerMatrixDector() {
            @Override
            public boolean dector(Matrix innerMatrix, PinchImageView v, Drawable d) {
                if (v.getWidth() > d.getIntrinsicWidth() && v.getHeight() > d.getIntrinsicHeight()) {
                    innerMatrix.postTranslate((v.getWidth() - d.getIntrinsicWidth()) / 2, (v.getHeight() - d.getIntrinsicHeight()) / 2);
                    return true;
                }
                return false;
            }
        });
        view.setImageDrawable(drawable(100, 50));
        assertEquals(new RectF(150, 175, 250, 225), shown());

        view.setImageDrawable(drawable(800, 400));
        assertEquals(new RectF(0, 100, 400, 300), shown());
    }

    private Drawable drawable(int width, int height) {
        BitmapDrawable d = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        d.setTargetDensity(activity.getResources().getDisplayMetrics().densityDpi);
        return d;
    }

    private RectF shown() {
        Drawable d = view.getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    private void doubleTap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(t, t, MotionEvent.ACTION_DOWN, x, y);
        send(t, t + 50, MotionEvent.ACTION_UP, x, y);
        send(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        send(t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        shadowOf(getMainLooper()).idle();
    }

    private void send(long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
