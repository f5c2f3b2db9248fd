package cn.com.fenrovex.darwin.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Plays the "challenge cleared" animation over the screen, then tells its AnimationListener.
 */
public class ChallengeClearDialog extends GifDialog {
    private final String text;
    private final long duration;
    private TextView textView;

    public ChallengeClearDialog(Activity activity) {
        this(activity, "挑战成功", 2000);
    }

    protected ChallengeClearDialog(Activity activity, String text, long duration) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.text = text;
        this.duration = duration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(0x99000000);
        setContentView(textView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        textView.setAlpha(0f);
        textView.setScaleX(0.5f);
        textView.setScaleY(0.5f);
        textView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration / 4);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animationListener != null) {
                    animationListener.onAnimationCompleted(1);
                }
            }
        }, duration);
    }
}
