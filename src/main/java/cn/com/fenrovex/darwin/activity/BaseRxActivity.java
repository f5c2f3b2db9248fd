package cn.com.fenrovex.darwin.activity;

import android.view.View;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * An activity whose requests can be bound to its lifecycle (bindToLifecycle), with the same
 * immersive screen option as BaseActivity.
 */
public class BaseRxActivity extends RxAppCompatActivity {

    /** Flags a subclass adds to the immersive ones. */
    protected int extraFlag() {
        return 0;
    }

    public void setScreenOption() {
        getWindow().getDecorView().setSystemUiVisibility(extraFlag() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
