/*
 * Hosts one fragment chosen at run time and keeps the window in immersive mode. onCreate applies
 * the screen options and inflates the container layout. It then creates the fragment class named
 * by the EXTRA_CONTAINER string extra, hands it every intent extra as arguments, and puts it in
 * R.id.container. The screen options are applied again whenever the window gains focus. Back
 * presses go first to an optional listener that can consume them.
 */
package cn.com.fenrovex.darwin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.com.fenrovex.darwin.activity.BaseRxActivity;
import cn.com.fenrovex.darwin.ui.BaseFragment;

@SuppressWarnings("deprecation")
public class ContainerActivity extends BaseRxActivity {
    /**
     * Intent extra key holding the fully qualified class name of the fragment to show; the class
     * must extend BaseFragment or the cast in onCreate fails.
     */
    public static final String EXTRA_CONTAINER = "extra_container";

    public static interface OnBackPressedListener {
        public boolean onBackPressed(Activity activity);
    }

    /**
     * When set, this listener decides back handling: returning true consumes the press, and false
     * lets the default behaviour run.
     */
    private OnBackPressedListener backPressedListener;

    public void setBackPressedListener(OnBackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOption();
        setContentView(R.layout.activity_container);

        // With the extra missing or empty, the container stays empty and no fragment is added.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_CONTAINER))) {
            BaseFragment fragment = (BaseFragment) Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_CONTAINER));
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void setScreenOption() {
        // Combines the bits from extraFlag() with the stable-layout and sticky-immersive bits; the
        // same value is reused by the visibility listener below.
        int flag = extraFlag() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // This work only for android 4.4+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(flag);
            final View decorView = getWindow().getDecorView();

            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Re-apply the flags once the system bars become visible again
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flag);
                            }
                        }
                    });
        }

        // This work only for android 5.0+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From 5.0 on, the translucent flags are dropped and the window draws the system bar
            // backgrounds itself.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags each time the window gains focus; losing focus changes nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && hasFocus == true) {
            setScreenOption();
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedListener != null) {
            if (!backPressedListener.onBackPressed(this)) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
