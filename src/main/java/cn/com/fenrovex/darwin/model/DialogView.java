/*
 * A full-screen dialog anchored at the bottom that shows the inflated share layout. Callers add
 * child views to the layout, and tapping the layout dismisses the dialog. init() must run before
 * show() and before addView or getChild: onCreate sets the view that init builds as its content,
 * and the child methods use the layout init finds. The window is first sized from the display
 * metrics, then set to match parent.
 */
package cn.com.fenrovex.darwin.model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.fenrovex.darwin.R;

public class DialogView extends Dialog {
    LinearLayout layout;
    View view;


    public DialogView(Context context, int themeResId) {
        super(context, themeResId);
    }

    public DialogView(Context context) {
        // Theme id 0 lets Dialog use the context's default dialog theme.
        super(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // Explicit pixel size from the display, later replaced by the MATCH_PARENT layout set
        // after the content view.
        wmlp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        wmlp.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(wmlp);

        // Uses the view from init(); the dialog shows that inflated layout only if init() ran
        // first.
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * On KitKat and later the window draws under translucent bars and hides navigation with sticky
     * immersive mode. On Lollipop and later the translucency is swapped for transparent bar
     * colours that the window draws itself.
     */
    private void setScreenOption() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void init() {
        view = getLayoutInflater().inflate(R.layout.dialog_wx_share,null);
        layout = (LinearLayout) view.findViewById(R.id.dialog_share_layout);
        // A tap on the container's own area dismisses the dialog; child views that handle clicks
        // keep their taps.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogView.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }



    public void addView(View v){
        // Throws NullPointerException if init() has not run, because layout is still null.
        layout.addView(v);
    }
    public View getChild(int index){
        // getChildAt returns null for an index outside 0 to getChildCount() - 1.
        return layout.getChildAt(index);
    }
    public int getChildCount(){
        return layout.getChildCount();
    }
}
