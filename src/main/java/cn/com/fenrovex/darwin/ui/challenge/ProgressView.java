package cn.com.fenrovex.darwin.ui.challenge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar: the first ratio of its width in the arrived colour, the rest in the un-arrived one.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float ratio;
    private int unArrivedColor;
    private int arrivedColor;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float ratio, int unArrivedColor, int arrivedColor) {
        this.ratio = ratio;
        this.unArrivedColor = unArrivedColor;
        this.arrivedColor = arrivedColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(unArrivedColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (ratio > 0) {
            rect.right = getWidth() * ratio;
            paint.setColor(arrivedColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
