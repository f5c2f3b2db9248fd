/*
 * Draws its image clipped to a circle over a white disk slightly larger than the clip, which
 * leaves a thin white ring. The clip path is built on the first draw from the measured size minus
 * 3 pixels and reused after that. The canvas is saved before clipping and restored to the earlier
 * count once the image is drawn.
 */
package cn.com.fenrovex.darwin.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private int radius = -1;

    public PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    Path path;
    Paint paint;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // While set on the canvas, this adds anti-alias and bitmap-filter flags to every paint
        // drawn through it.
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 3-pixel inset leaves room for the ring; for a 100×100 view the area is 97×97, the
        // clip radius is 48.5 centred at (48.5, 48.5), and the white disk has radius 50.
        float height = getMeasuredHeight()-3;
        float width = getMeasuredWidth()-3;

        if(radius == -1) {
            radius = (int) width / 2;
        }

        // Built only once, so a later size change still clips to the first circle.
        if(path==null) {

            path = new Path();
            path.addCircle(width/2, height/2, Math.min(width / 2, height / 2), Path.Direction.CCW);
            path.close();
        }
        canvas.drawCircle(width/2, height/2, Math.min(width / 2, height / 2)+1.5f, paint);
        // restoreToCount(sc) removes the save and the clip even if super.onDraw leaves extra saves
        // behind.
        int sc = canvas.getSaveCount();
        canvas.save();
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        // The circle is intersected with any clip already on the canvas.
        canvas.clipPath(path);
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        // Fills the clip with white first, so transparent image pixels show white instead of the
        // content behind the view.
        canvas.drawColor(Color.WHITE);
        super.onDraw(canvas);
        canvas.restoreToCount(sc);
    }
}
