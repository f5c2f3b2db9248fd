/*
 * Full-screen guide dialog with an edit button that just closes it and an optional skip button
 * that runs a caller's listener before closing. showSkip, fixed at construction, decides in
 * onCreate whether the skip button is shown. setScreenOption lays the window out behind
 * transparent system bars with the navigation bar hidden in sticky immersive mode. It re-applies
 * these flags when a visibility change arrives without the fullscreen bit.
 */
package cn.com.fenrovex.darwin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.com.fenrovex.darwin.R;

public class SetLogoPositionGuideDialog extends Dialog {

    /**
     * Read only in onCreate, so it has to be chosen when the dialog is constructed.
     */
    private boolean showSkip;

    /**
     * May be null, in which case skip only closes the dialog.
     */
    private View.OnClickListener onSkipListener;

    public SetLogoPositionGuideDialog(Context context, boolean showSkip) {
        super(context, R.style.AnimationDialog);
        this.showSkip = showSkip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_set_logo_position_guide);

        // Runs after setContentView and sizes the window to the display's full pixel width and
        // height instead of the theme's size.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(layoutParams);

        findViewById(R.id.guide_skip).setVisibility(showSkip ? View.VISIBLE : View.GONE);
        findViewById(R.id.guide_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.guide_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onSkipListener != null) {
                    onSkipListener.onClick(v);
                }

                dismiss();
            }
        });
    }

    private void setScreenOption() {
        // Translucent bar flags and sticky immersive mode need API 19 or later.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            // 沉浸式隐藏导航栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            //监听SystemUiVisibility 的变化
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Re-applies the hidden-navigation flags whenever a change reports the
                    // fullscreen bit as clear.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }

        // On Lollipop and later, the translucent flags set above are cleared again. Transparent
        // bar colours replace them, and those colours take effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

    }

    /**
     * Can be set before or after the dialog is shown, because the skip button reads this field
     * when it is clicked.
     */
    public void setOnSkipListener(View.OnClickListener onSkipListener) {
        this.onSkipListener = onSkipListener;
    }
}
