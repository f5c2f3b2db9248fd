package cn.com.fenrovex.darwin.utils;

public class ClickUtils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * True when the click may go on, that is at least 1 s after the previous one; false for a
     * repeated fast click.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean allowed = currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME;
        lastClickTime = currentTime;
        return allowed;
    }
}
