// Stand-in for Ultra-Pull-To-Refresh's PtrClassicDefaultHeader (in.srain.cube:ultra-ptr): a text row
// above (header) or below (footer) the content telling the state of the pull.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicDefaultHeader extends TextView {
    public PtrClassicDefaultHeader(Context context) {
        this(context, null);
    }

    public PtrClassicDefaultHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        update(false, false, false);
    }

    void update(boolean footer, boolean busy, boolean overThreshold) {
        if (busy) {
            setText(footer ? "加载中..." : "刷新中...");
        } else if (overThreshold) {
            setText(footer ? "松开加载更多" : "松开刷新");
        } else {
            setText(footer ? "上拉加载更多" : "下拉刷新");
        }
    }
}
