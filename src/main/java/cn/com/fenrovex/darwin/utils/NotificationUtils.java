package cn.com.fenrovex.darwin.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class NotificationUtils {

    /**
     * True when the system's notification title text is light, i.e. the notification background
     * is dark.
     */
    public static boolean isDarkNotificationTheme(Context context) {
        TypedArray array = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent_Title,
                new int[]{android.R.attr.textColor});
        int titleColor = array.getColor(0, Color.BLACK);
        array.recycle();
        double luminance = (0.299 * Color.red(titleColor) + 0.587 * Color.green(titleColor) + 0.114 * Color.blue(titleColor)) / 255;
        return luminance > 0.5;
    }
}
