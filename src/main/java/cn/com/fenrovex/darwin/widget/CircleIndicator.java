/*
 * Draws a row of circles, one per item, filling the circle at selectedItem and outlining the
 * others. The circle size follows the view height. Each setter stores its value and calls
 * invalidate, so onDraw repaints with the new value.
 */
package cn.com.fenrovex.darwin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.com.fenrovex.darwin.R;

public class CircleIndicator extends View {

    private Paint paint;
    private int selectedColor;
    private int unSelectedColor;
    private int borderSize;
    private int itemCount = 0;
    /**
     * An index outside 0 to itemCount-1 leaves every circle outlined.
     */
    private int selectedItem = 0;

    public CircleIndicator(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircleIndicator(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        // Attributes are read by index from the CicleIndicator styleable. Indexes 0 and 1 give the
        // selected and unselected colours, both defaulting to red, and index 2 gives the border
        // width, defaulting to 1 pixel.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.CicleIndicator);
        borderSize = typedArray.getDimensionPixelSize(2,1);
        selectedColor = typedArray.getColor(0, Color.RED);
        unSelectedColor = typedArray.getColor(1, Color.RED);
        typedArray.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public int getUnSelectedColor() {
        return unSelectedColor;
    }

    public void setUnSelectedColor(int unSelectedColor) {
        this.unSelectedColor = unSelectedColor;
        invalidate();
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        invalidate();
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        invalidate();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y = getHeight()/2;
        // The radius is half the height, so the circles span the full height, and padding only
        // affects the horizontal placement.
        int r = y;
        // Circles are spaced one radius apart and centred horizontally within the padding
        int x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - this.itemCount * 2 * r - (this.itemCount-1) * r)/2;
        for(int i = 0; i < this.itemCount; i++){
            if(i == this.selectedItem){
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(this.selectedColor);
                // The stroke width is reset here because one Paint is reused for every circle.
                paint.setStrokeWidth(0);
            }else{
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(this.unSelectedColor);
                paint.setStrokeWidth(this.borderSize);
            }
            canvas.drawCircle(x + r,y,r,paint);
            x += r*2 + r;
        }
    }

}
