// Stand-in for Ultra-Pull-To-Refresh's PtrFrameLayout with load-more (in.srain.cube.views.ptr): holds a
// content view with an optional header above and footer below it. From XML the children are
// [content], [header, content] or [header, content, footer]. When the handler allows it, a pull down
// moves the content down (half the finger's travel) and, released past the header's height, keeps the
// header shown and calls onRefreshBegin; a pull up does the same with the footer and, for a
// PtrDefaultHandler2, onLoadMoreBegin. refreshComplete ends either one. With disableWhenHorizontalMove,
// a gesture that starts sideways is left to the content.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private View mHeaderView;
    private View mContent;
    private View mFooterView;
    private PtrHandler mPtrHandler;
    private boolean mDisableWhenHorizontalMove;
    private int mStatus = IDLE;
    private int mOffset;
    private final int mTouchSlop;
    private final int mDefaultThreshold;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mPullDown;
    private boolean mHorizontal;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultThreshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 1) {
            mContent = getChildAt(0);
        } else if (getChildCount() > 1) {
            mHeaderView = getChildAt(0);
            mContent = getChildAt(1);
            mFooterView = getChildAt(2);
        }
    }

    void setHeaderView(View header) {
        mHeaderView = header;
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void setFooterView(View footer) {
        mFooterView = footer;
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    /** True while a refresh or a load-more runs, until refreshComplete. */
    public boolean isRefreshing() {
        return mStatus != IDLE;
    }

    /** Shows the header and starts the refresh at once, without a pull. */
    public void autoRefresh(boolean atOnce) {
        if (mStatus == IDLE && mPtrHandler != null) {
            mStatus = REFRESHING;
            moveTo(threshold(mHeaderView));
            mPtrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        mStatus = IDLE;
        moveTo(0);
    }

    private int threshold(View view) {
        return view != null && view.getHeight() > 0 ? view.getHeight() : mDefaultThreshold;
    }

    private boolean canLoadMore() {
        return mPtrHandler instanceof PtrDefaultHandler2
                && ((PtrDefaultHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooterView);
    }

    private void moveTo(int offset) {
        int delta = offset - mOffset;
        mOffset = offset;
        for (View view : new View[]{mHeaderView, mContent, mFooterView}) {
            if (view != null) {
                view.offsetTopAndBottom(delta);
            }
        }
        updateIndicators();
        invalidate();
    }

    private void updateIndicators() {
        if (mHeaderView instanceof PtrClassicDefaultHeader) {
            ((PtrClassicDefaultHeader) mHeaderView).update(false, mStatus == REFRESHING, mOffset >= threshold(mHeaderView));
        }
        if (mFooterView instanceof PtrClassicDefaultHeader) {
            ((PtrClassicDefaultHeader) mFooterView).update(true, mStatus == LOADING, -mOffset >= threshold(mFooterView));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mContent != null) {
            mContent.offsetTopAndBottom(mOffset);
        }
        if (mHeaderView != null) {
            int bottomEdge = getPaddingTop() + mOffset;
            mHeaderView.layout(getPaddingLeft(), bottomEdge - mHeaderView.getMeasuredHeight(),
                    getPaddingLeft() + mHeaderView.getMeasuredWidth(), bottomEdge);
        }
        if (mFooterView != null) {
            int topEdge = getHeight() - getPaddingBottom() + mOffset;
            mFooterView.layout(getPaddingLeft(), topEdge,
                    getPaddingLeft() + mFooterView.getMeasuredWidth(), topEdge + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mContent == null || mPtrHandler == null || mStatus != IDLE) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = mLastY = e.getY();
                mDragging = false;
                mHorizontal = false;
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (!mDragging && !mHorizontal) {
                    float movedX = Math.abs(e.getX() - mDownX);
                    float movedY = Math.abs(e.getY() - mDownY);
                    if (mDisableWhenHorizontalMove && movedX > mTouchSlop && movedX > movedY) {
                        mHorizontal = true;
                    } else if (movedY > mTouchSlop) {
                        mPullDown = e.getY() > mDownY;
                        if (mPullDown ? mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView) : canLoadMore()) {
                            mDragging = true;
                            MotionEvent cancel = MotionEvent.obtain(e);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            return true;
                        }
                    }
                }
                if (mDragging) {
                    int to = mOffset + (int) (dy / 2);
                    moveTo(mPullDown ? Math.max(0, to) : Math.min(0, to));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void release() {
        if (mOffset > 0 && mOffset >= threshold(mHeaderView)) {
            mStatus = REFRESHING;
            moveTo(threshold(mHeaderView));
            mPtrHandler.onRefreshBegin(this);
        } else if (mOffset < 0 && -mOffset >= threshold(mFooterView)) {
            mStatus = LOADING;
            moveTo(-threshold(mFooterView));
            ((PtrDefaultHandler2) mPtrHandler).onLoadMoreBegin(this);
        } else {
            moveTo(0);
        }
    }
}
