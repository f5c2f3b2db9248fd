package cn.com.fenrovex.darwin.ui.timeline;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves topDistance pixels above every item, so the first item's top sits at topDistance.
 */
public class SeperateItemDecoration extends RecyclerView.ItemDecoration {
    private final int topDistance;

    public SeperateItemDecoration(int topDistance) {
        this.topDistance = topDistance;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topDistance;
    }
}
