package cn.com.fenrovex.darwin.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;

/**
 * A ListView that refreshes when pulled down past its top and loads more when pulled up past its
 * end. The owner ends each with stopRefresh / stopLoadMore.
 */
public class MyListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 400;

    private final Scroller scroller;
    private final LinearLayout headerContent;
    private final MyListViewFooter footerView;
    private final int pullDelta;
    private float lastY = -1;
    private boolean scrollingHeader;
    private IXListViewListener listener;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = true;
    private boolean pullRefreshing;
    private boolean pullLoading;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        pullDelta = (int) (50 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerContent.addView(new ProgressBar(context), new LinearLayout.LayoutParams(pullDelta * 3 / 5, pullDelta * 3 / 5));
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        footerView = new MyListViewFooter(context);
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            footerView.show();
        } else {
            footerView.hide();
        }
        footerView.setState(MyListViewFooter.STATE_NORMAL);
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(MyListViewFooter.STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (enablePullRefresh && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(headerHeight() + (int) (deltaY / OFFSET_RADIO));
                    setSelection(0);
                } else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    footerView.setBottomMargin(footerView.getBottomMargin() - (int) (deltaY / OFFSET_RADIO));
                    if (!pullLoading) {
                        footerView.setState(footerView.getBottomMargin() > pullDelta
                                ? MyListViewFooter.STATE_READY : MyListViewFooter.STATE_NORMAL);
                    }
                }
                break;
            default:
                lastY = -1;
                if (enablePullRefresh && getFirstVisiblePosition() == 0) {
                    if (headerHeight() > pullDelta && !pullRefreshing) {
                        pullRefreshing = true;
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (enablePullLoad && getLastVisiblePosition() == getCount() - 1) {
                    if (footerView.getBottomMargin() > pullDelta && !pullLoading) {
                        pullLoading = true;
                        footerView.setState(MyListViewFooter.STATE_LOADING);
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollingHeader) {
                setHeaderHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private int headerHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    /**
     * Springs the header back: to the refresh height while refreshing, else out of sight.
     */
    private void resetHeaderHeight() {
        int height = headerHeight();
        int finalHeight = pullRefreshing ? pullDelta : 0;
        if (height != finalHeight) {
            scrollingHeader = true;
            scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
            invalidate();
        }
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollingHeader = false;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }
}
