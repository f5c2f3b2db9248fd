package cn.com.fenrovex.darwin.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

/**
 * A side menu that lies under an activity's content: opening slides the content right (by
 * translationXValue of the screen width, shrinking it by translationYValue of the height at top
 * and bottom) and shows the menu items on the left. A tap on the slid content closes it.
 */
public class ResideMenu extends FrameLayout {
    private static final int ANIMATION_DURATION = 250;

    private final ScrollView menuScroll;
    private final LinearLayout leftMenu;
    private View content;
    private float translationXValue;
    private float translationYValue;
    private boolean opened;

    public ResideMenu(Context context) {
        super(context);
        leftMenu = new LinearLayout(context);
        leftMenu.setOrientation(LinearLayout.VERTICAL);
        menuScroll = new ScrollView(context);
        menuScroll.addView(leftMenu, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menuScroll.setVisibility(INVISIBLE);
        addView(menuScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's content into this menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(content);
        decor.addView(this, 0);
    }

    public void setTranslationXValue(float value) {
        translationXValue = value;
        menuScroll.getLayoutParams().width = (int) (getScreenWidth() * value);
        menuScroll.requestLayout();
    }

    public void setTranslationYValue(float value) {
        translationYValue = value;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        leftMenu.addView(item);
    }

    public void openMenu(int direction, List<LinearLayout> items) {
        opened = true;
        menuScroll.setVisibility(VISIBLE);
        float scale = 1 - 2 * translationYValue;
        content.setPivotX(0);
        content.setPivotY(content.getHeight() / 2f);
        content.animate().translationX(getScreenWidth() * translationXValue).scaleX(scale).scaleY(scale)
                .setDuration(ANIMATION_DURATION);
    }

    public void closeMenu() {
        opened = false;
        content.animate().translationX(0).scaleX(1).scaleY(1).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!opened) {
                            menuScroll.setVisibility(INVISIBLE);
                        }
                    }
                });
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return opened && ev.getX() >= content.getLeft() + content.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (opened && ev.getAction() == MotionEvent.ACTION_UP) {
            closeMenu();
        }
        return opened;
    }
}
