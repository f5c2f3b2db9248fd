// Stand-in for HighLight's OnBaseCallback (zhy.com.highlight.position): places a tip layout by filling
// in its margins from the highlighted view's rectangle and its distances to the overlay's right and
// bottom edges.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnBaseCallback {
    protected float offset;

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
