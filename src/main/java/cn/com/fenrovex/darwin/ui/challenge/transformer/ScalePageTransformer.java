package cn.com.fenrovex.darwin.ui.challenge.transformer;

import android.view.View;

import cn.com.fenrovex.darwin.widget.ViewPager;

/**
 * 对PageTransformer进行的定制
 * 左右两侧的view在不同的角度都需要进行缩放。本PageTransformer完成的就是对这个不同的缩放进行的更改。
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private float baseScale;
    private float changeAbleScale;

    /**
     * A centered page is drawn at baseScale + changeAbleScale; pages one slot or more away stay at
     * baseScale.
     */
    public ScalePageTransformer(float baseScale, float changeAbleScale) {
        this.baseScale = baseScale;
        this.changeAbleScale = changeAbleScale;
    }

    public void transformPage(View view, float position) {

        // Centered pivots make pages scale in place instead of toward their top-left corner.
        view.setPivotY(view.getHeight() * 0.5f);
        view.setPivotX(view.getWidth() * 0.5f);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(baseScale);
            view.setScaleY(baseScale);
        } else if (position <= 0) { // [-1,0]
            // Scale up as the page moves toward the center from the left
            float scaleFactor = baseScale + (1 + position) * changeAbleScale;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position < 1) { // (0,1)
            // Scale down as the page moves away to the right
            float scaleFactor = baseScale + (1 - position) * changeAbleScale;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(baseScale);
            view.setScaleY(baseScale);
        }
    }

}
