/*
 * A ViewPager page transformer that turns side pages about the Y axis and shifts them
 * horizontally. The shift makes up for the width lost to rotation and adds a fixed offset from
 * resources. The constructor picks the common or the special-season offset once, and transformPage
 * applies the same formula to each page position. Pages at -1 or beyond, or at 1 or beyond, keep
 * the full rotation and shift, while those in between scale linearly.
 */
package cn.com.fenrovex.darwin.ui.challenge.transformer;

import android.content.Context;
import android.view.View;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.widget.ViewPager;

public class CommonChallengeTransformer implements ViewPager.PageTransformer {
    private float rotationY;
    private float offsetX;

    public CommonChallengeTransformer(Context context,float rotationY,boolean isCommonChallenge) {
        this.rotationY = rotationY;
        if(isCommonChallenge) {
            offsetX = context.getResources().getDimension(R.dimen.challenge_pagertransformer_offset);
        } else {
            offsetX = context.getResources().getDimension(R.dimen.challenge_pagertransformer_for_special_season_offset);
        }

    }

    public void transformPage(View page, float position) {
        // getHeight() / 2 and getWidth() / 2 are integer divisions, so an odd size drops its half
        // pixel before the pivot is set.
        page.setPivotY(page.getHeight() / 2);
        page.setPivotX(page.getWidth() / 2);
        float scopeX = page.getWidth() / 2;
        if (position < -1) {
            /**
             * 在最左边之外,position < -1
             */
            page.setRotationY(rotationY);
            // Example: width 400 gives scopeX 200; with rotationY 30, cos 30° ≈ 0.866, so the
            // shift is 200 − 173.2 ≈ 26.8 plus offsetX.
            float translationX = (float) (scopeX - scopeX * (Math.cos(rotationY * Math.PI / 180))) + offsetX;
            page.setTranslationX(translationX);

        } else if (position <= 0) {

            /**
             * 移出左边,浮点0~-1,移出完成,position = -1
             */
            float degrees = position * rotationY;
            page.setRotationY(-degrees);
            // At position -1 this gives the same rotation and shift as the branch above, and at 0
            // both are zero, so the motion is continuous.
            float translationX = (float) (scopeX - scopeX * (Math.cos(-degrees * Math.PI / 180))) - offsetX * position;
            page.setTranslationX(translationX);
        } else if (position <= 1) {
            /**
             * 位于右边,浮点0~1,移出完成,position = 1
             */
            float degrees = position * rotationY;
            page.setRotationY(-degrees);
            float translationX = (float) (scopeX - scopeX * (Math.cos(degrees * Math.PI / 180))) + offsetX * position;
            // This mirrors the left case: the shift is negated so right-hand pages move toward the
            // center, reaching the same size as the far-right branch at position 1.
            page.setTranslationX(-translationX);
        } else {
            /**
             * 在最右边之外,position > 1
             */
            page.setRotationY(-rotationY);
            page.setTranslationX(0);
            float translationX = (float) (scopeX - scopeX * (Math.cos(rotationY * Math.PI / 180))) + offsetX;
            page.setTranslationX(-translationX);
        }
    }
}
