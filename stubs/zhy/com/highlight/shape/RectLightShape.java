// Stand-in for HighLight's RectLightShape (zhy.com.highlight.shape): a rectangular hole around the
// highlighted view, widened by dx and dy on each side (the blur radius is not drawn).
package zhy.com.highlight.shape;

import android.graphics.RectF;

public class RectLightShape {
    private final float dx;
    private final float dy;

    public RectLightShape(float dx, float dy, float blurRadius) {
        this.dx = dx;
        this.dy = dy;
    }

    public RectF hole(RectF viewRect) {
        return new RectF(viewRect.left - dx, viewRect.top - dy, viewRect.right + dx, viewRect.bottom + dy);
    }
}
