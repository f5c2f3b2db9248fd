// Stand-in for HighLight (zhy.com.highlight, com.isanwenyu.highlight): a dimmed overlay over the
// anchor's window with a clear hole over each highlighted view and that view's tip layout, placed by
// its position callback (bottom margin). With enableNext it shows one highlight at a time and next()
// moves on, removing the overlay after the last; a tap on the overlay removes it when autoRemove is on
// and then calls the click callback. The layout callback runs once, after the anchor's next layout.
package zhy.com.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.RectLightShape;

public class HighLight {
    public static class MarginInfo {
        public float bottomMargin;
    }

    private static class Item {
        View view;
        int layoutId;
        OnBaseCallback callback;
        RectLightShape shape;
    }

    private final Context mContext;
    private final List<Item> mItems = new ArrayList<>();
    private View mAnchor;
    private boolean mAutoRemove = true;
    private boolean mNext;
    private int mCurrent;
    private HighLightInterface.OnClickCallback mClickCallback;
    private Overlay mOverlay;

    public HighLight(Context context) {
        mContext = context;
    }

    public HighLight anchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        mAutoRemove = autoRemove;
        return this;
    }

    public HighLight enableNext() {
        mNext = true;
        return this;
    }

    public HighLight setOnLayoutCallback(final HighLightInterface.OnLayoutCallback callback) {
        mAnchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mAnchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onLayouted();
            }
        });
        return this;
    }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback callback) {
        mClickCallback = callback;
        return this;
    }

    public HighLight addHighLight(View view, int tipLayoutId, OnBaseCallback callback, RectLightShape shape) {
        Item item = new Item();
        item.view = view;
        item.layoutId = tipLayoutId;
        item.callback = callback;
        item.shape = shape;
        mItems.add(item);
        return this;
    }

    public void show() {
        if (mItems.isEmpty()) {
            return;
        }
        if (mOverlay == null) {
            mOverlay = new Overlay(mContext);
            ((ViewGroup) mAnchor.getRootView()).addView(mOverlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAutoRemove) {
                        remove();
                    }
                    if (mClickCallback != null) {
                        mClickCallback.onClick();
                    }
                }
            });
        }
        mOverlay.showItems(mNext ? mItems.subList(mCurrent, mCurrent + 1) : mItems);
    }

    public void next() {
        if (mOverlay != null) {
            if (++mCurrent < mItems.size()) {
                show();
            } else {
                remove();
            }
        }
    }

    private void remove() {
        if (mOverlay != null) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
            mOverlay = null;
        }
    }

    private static class Overlay extends FrameLayout {
        private final Paint mClear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<RectF> mHoles = new ArrayList<>();

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_HARDWARE, null);
            mClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void showItems(List<Item> items) {
            removeAllViews();
            mHoles.clear();
            View root = getRootView();
            int[] rootAt = new int[2];
            int[] at = new int[2];
            root.getLocationInWindow(rootAt);
            for (Item item : items) {
                item.view.getLocationInWindow(at);
                RectF rect = new RectF(at[0] - rootAt[0], at[1] - rootAt[1],
                        at[0] - rootAt[0] + item.view.getWidth(), at[1] - rootAt[1] + item.view.getHeight());
                mHoles.add(item.shape.hole(rect));
                MarginInfo info = new MarginInfo();
                item.callback.getPosition(root.getWidth() - rect.right, root.getHeight() - rect.bottom, rect, info);
                View tip = LayoutInflater.from(getContext()).inflate(item.layoutId, this, false);
                LayoutParams lp = (LayoutParams) tip.getLayoutParams();
                lp.gravity = Gravity.BOTTOM | (lp.gravity == -1 ? 0 : lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
                lp.bottomMargin = (int) info.bottomMargin;
                addView(tip, lp);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xCC000000);
            for (RectF hole : mHoles) {
                canvas.drawRect(hole, mClear);
            }
        }
    }
}
