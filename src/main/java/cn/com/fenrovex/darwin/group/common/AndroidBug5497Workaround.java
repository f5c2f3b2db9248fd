/*
 * Resizes one view inside an activity's content so it fits above the soft keyboard. assistActivity
 * builds an instance whose constructor picks the target view by flag and registers a global layout
 * listener. On every layout pass that listener calls possiblyResizeChildOfContent, which compares
 * the visible height from computeUsableHeight with the last seen value and, when it changed, sets
 * the target's layout height and requests layout.
 */
package cn.com.fenrovex.darwin.group.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.com.fenrovex.darwin.R;

public class AndroidBug5497Workaround {
    /**
     * Needed to read the decor view's visible frame, whose top gives the status bar height.
     */
    private Activity activity;
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
    public static void assistActivity(Activity activity, String flag) {
        // The instance is not stored; it stays reachable through the layout listener registered in
        // the constructor.
        new AndroidBug5497Workaround(activity, flag);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always resizes unless the usable height is also 0.
     */
    private int usableHeightPrevious;
    /**
     * Only one of these two is set: relativeLayoutParams for "chat", frameLayoutParams for every
     * other flag.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    private RelativeLayout.LayoutParams relativeLayoutParams;
    private String flag;

    private AndroidBug5497Workaround(final Activity activity, String flag) {
        this.activity = activity;
        this.flag = flag;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if("chat".equals(flag)){
            // "chat" expects the content's first child to be a RelativeLayout and targets its
            // third child; another layout gives a ClassCastException, or a NullPointerException if
            // there is no third child.
            RelativeLayout root = (RelativeLayout) content.getChildAt(0);
            mChildOfContent = root.getChildAt(2);
            relativeLayoutParams = (RelativeLayout.LayoutParams) mChildOfContent.getLayoutParams();
        } else if("comment".equals(flag)){
            // The view with id container must sit in a FrameLayout so its params cast to
            // FrameLayout.LayoutParams.
            mChildOfContent = activity.findViewById(R.id.container);
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        } else if ("main".equals(flag)) {
            FrameLayout root = (FrameLayout) content.getChildAt(0);
            mChildOfContent = root.getChildAt(2);
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        } else {
            // Any other flag, null included, targets the content's first child directly.
            mChildOfContent = content.getChildAt(0);
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        // Fires on every layout pass of the window and is never removed.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        Log.e("layoutddd", "possiblyResizeChildOfContent:"+usableHeightNow+":"+usableHeightPrevious);
        // Skipping unchanged heights also ends the cycle, since requestLayout below triggers
        // another layout pass that then sees the same value.
        if (usableHeightNow != usableHeightPrevious) {
            // Full root view height, which still includes the space the keyboard covers.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            // Below KitKat, computeUsableHeight leaves out the status bar, so it is subtracted
            // here too to keep both heights on the same basis.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                usableHeightSansKeyboard = (usableHeightSansKeyboard - statusBarHeight);
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root 1920, usable 1100 gives difference 820, over 1920/4 = 480, so the
            // keyboard counts as shown and the height becomes 1100; usable 1850 gives 70, so the
            // view gets the full 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                if("chat".equals(flag)){
                    // usableHeightSansKeyboard - heightDifference equals usableHeightNow, the
                    // visible height.
                    relativeLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                }
            } else {
                // keyboard probably just became hidden
                if("chat".equals(flag)){
                    relativeLayoutParams.height = usableHeightSansKeyboard;
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
            }
            mChildOfContent.requestLayout();
            // Stored only after a resize; unchanged passes leave it as is.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * On KitKat and later, the visible frame's height plus the status bar height (frame.top)
     * measures from the top of the screen, matching the root view height; e.g. a frame of top 60
     * and bottom 1100 gives 1040 + 60 = 1100.
     */
    private int computeUsableHeight() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return (r.bottom - r.top + statusBarHeight);
        } else {
            return (r.bottom - r.top);
        }
    }

}
