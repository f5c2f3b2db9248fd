// Stand-in for XRecyclerView's ArrowRefreshHeader (com.jcodecraeer:xrecyclerview): the pull-to-refresh
// header row, a state line and a last-refresh time line whose visible height follows the pull.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArrowRefreshHeader extends LinearLayout {
    final int refreshHeight;
    private final TextView mState;
    private final TextView mTime;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mState = new TextView(context);
        mTime = new TextView(context);
        addView(mState);
        addView(mTime);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(false, false);
    }

    public void setRefreshTimeVisible(boolean show) {
        mTime.setVisibility(show ? VISIBLE : GONE);
    }

    int getVisibleHeight() {
        return getLayoutParams().height;
    }

    void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    void setState(boolean refreshing, boolean released) {
        mState.setText(refreshing ? "正在刷新..." : released ? "释放立即刷新" : "下拉刷新");
    }

    void refreshComplete() {
        mTime.setText("上次更新 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        setState(false, false);
        setVisibleHeight(0);
    }
}
