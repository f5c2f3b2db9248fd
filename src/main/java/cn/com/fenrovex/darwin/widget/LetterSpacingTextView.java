package cn.com.fenrovex.darwin.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose setLetterSpacing takes whole steps of 0.05 em (1 = slight, 3 = wide). Before API
 * 21 the text keeps its normal spacing.
 */
public class LetterSpacingTextView extends TextView {
    private static final float EM_PER_STEP = 0.05f;

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLetterSpacing(float steps) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setLetterSpacing(steps * EM_PER_STEP);
        }
    }
}
