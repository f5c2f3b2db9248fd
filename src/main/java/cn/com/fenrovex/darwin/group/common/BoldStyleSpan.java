package cn.com.fenrovex.darwin.group.common;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * A StyleSpan that also draws the text fake-bold, which thickens CJK glyphs that have no bold face.
 */
public class BoldStyleSpan extends StyleSpan {

    public BoldStyleSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setFakeBoldText(true);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        paint.setFakeBoldText(true);
    }
}
