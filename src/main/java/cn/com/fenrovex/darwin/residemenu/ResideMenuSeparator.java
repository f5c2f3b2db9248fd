/*
 * Draws a one-pixel-high grey line of a given width as a reside menu item. It can optionally be
 * inset by a margin on the left and by three times that margin on the right.
 */
package cn.com.fenrovex.darwin.residemenu;

import android.content.Context;
import android.widget.RelativeLayout;

public class ResideMenuSeparator extends ResideMenuItem {

    public ResideMenuSeparator(Context context, int width) {
        super(context, true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, 1);
        setLayoutParams(layoutParams);
        setBackgroundColor(0xFF4A4A4A);
    }

    public ResideMenuSeparator(Context context, int width, int margin) {
        super(context, true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, 1);
        // Example: a margin of 10 gives 10 px on the left and 30 px on the right.
        layoutParams.setMargins(margin, 0, margin*3, 0);
        setLayoutParams(layoutParams);
        setBackgroundColor(0xFF4A4A4A);
    }

}
