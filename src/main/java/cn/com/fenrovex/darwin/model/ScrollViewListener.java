/*
 * Callback receiving an ObservableScrollView's current and previous offsets when scrolling ends.
 */
package cn.com.fenrovex.darwin.model;

public interface ScrollViewListener {
    void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
