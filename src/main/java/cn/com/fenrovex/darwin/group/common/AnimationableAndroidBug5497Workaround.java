/*
 * Resizes the activity content's first child to fit above the soft keyboard and passes each height
 * change to a HeightAnimation strategy. The constructor registers a global layout listener; each
 * pass runs possiblyResizeChildOfContent, which returns early while the strategy reports an
 * animation running. Otherwise it computes the visible height, writes the target height into the
 * layout params and gives the old and new heights to the strategy. The default strategy animates
 * the change with a ValueAnimator; NO_ANIM applies it at once.
 */
package cn.com.fenrovex.darwin.group.common;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class AnimationableAndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity(Activity activity) {
        // Uses the default animated strategy; the instance stays reachable through its layout
        // listener.
        new AnimationableAndroidBug5497Workaround(activity);
    }
    public static void assistActivity(Activity activity, HeightAnimation heightAnimation) {
        // Swaps in the given strategy right after construction; the setter returns this, so the
        // calls chain.
        new AnimationableAndroidBug5497Workaround(activity).setHeightAnimation(heightAnimation);
    }

    private Activity activity;
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public HeightAnimation getHeightAnimation() {
        return heightAnimation;
    }

    /**
     * Accepts null; the resize code then only writes the new height and calls no strategy.
     */
    public AnimationableAndroidBug5497Workaround setHeightAnimation(HeightAnimation heightAnimation) {
        this.heightAnimation = heightAnimation;
        return this;
    }

    private AnimationableAndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // The first child must sit in a FrameLayout for this cast to succeed.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        // 正在动画中则不处理
        if(heightAnimation != null && heightAnimation.isRunning()){
            return;
        }

        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                usableHeightSansKeyboard = (usableHeightSansKeyboard - statusBarHeight);
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Same rule as a quarter of the root height: root 1920 and usable 1100 give difference
            // 820 > 480, so the target becomes 1100.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                int preHeight = frameLayoutParams.height;
                // The params already hold the target when the strategy runs; an animated strategy
                // then overwrites the height on each frame.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                // Recorded before the callback, so the layout passes the callback triggers compare
                // against the new value.
                usableHeightPrevious = usableHeightNow;
                if(heightAnimation != null){
                    heightAnimation.onHeightChange(frameLayoutParams, mChildOfContent, preHeight, frameLayoutParams.height);
                }
            } else {
                // keyboard probably just became hidden
                int preHeight = frameLayoutParams.height;
                frameLayoutParams.height = usableHeightSansKeyboard;
                usableHeightPrevious = usableHeightNow;
                if(heightAnimation != null){
                    heightAnimation.onHeightChange(frameLayoutParams, mChildOfContent, preHeight, frameLayoutParams.height);
                }
            }
        }
    }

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

    public interface HeightAnimation {

        /**
         * Receives heights in pixels; an implementation must write the height into the params
         * itself and request layout for it to show.
         */
        void onHeightChange(FrameLayout.LayoutParams contentLayoutParam, View content, final int fromHeight, final int toHeight);

        /**
         * While this returns true, keyboard height changes are ignored.
         */
        boolean isRunning();
    }

    /**
     * A shared static strategy that sets the final height at once and never reports running.
     */
    public static HeightAnimation NO_ANIM = new HeightAnimation() {

        @Override
        public void onHeightChange(FrameLayout.LayoutParams contentLayoutParam, View content, final int fromHeight, final int toHeight) {
            contentLayoutParam.height=toHeight;
            content.requestLayout();
        }

        @Override
        public boolean isRunning() {
            return false;
        }
    };

    /**
     * Default strategy: each instance gets its own and keeps only the latest animator.
     */
    private HeightAnimation heightAnimation=new HeightAnimation() {
        private Animator animator;
        @Override
        public void onHeightChange(final FrameLayout.LayoutParams contentLayoutParam, View content, int fromHeight, int toHeight) {
        	// Runs from the old to the new height over ValueAnimator's default duration, eased by
        	// the interpolator set below.
        	ValueAnimator valueAnim = ValueAnimator.ofInt(fromHeight, toHeight);
        	valueAnim.setEvaluator(new IntEvaluator() {
				@Override
				public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
					// The evaluator doubles as the per-frame hook, writing into the outer params
					// and view rather than the arguments; e.g. 1920 to 1100 at fraction 0.5 gives
					// 1920 + 0.5 * (1100 - 1920) = 1510.
					frameLayoutParams.height= super.evaluate(fraction, startValue, endValue);
		            mChildOfContent.requestLayout();
					return frameLayoutParams.height;
				}
			});
        	// Only the newest animator is tracked, so isRunning reflects just that one.
        	animator = valueAnim;
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }

        @Override
        public boolean isRunning() {
            // False before the first animation starts.
            return animator!=null&&animator.isRunning();
        }
    };


}
