/*
 * Wraps an existing view so it can be swapped with an error panel that offers a reload button.
 * attachView moves the target into this container at its old place in the parent. showError and
 * showContainer then switch between the target and errorView, and a reload click is passed on to
 * an optional OnReloadClickListener. Without a prior attachView, target stays null and both
 * switches do nothing.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;

public class ErrorContainerView extends FrameLayout {

    public interface OnReloadClickListener {
        void onReload();
    }

    @InjectView(R.id.error_view)
    ViewGroup errorView;

    private View target;


    /**
     * Index of the target in its former parent, kept from the last attachView call that found a
     * parent.
     */
    private int position = 0;

    private OnReloadClickListener onReloadClickListener;


    public ErrorContainerView(Context context) {
        super(context);
        init();
    }

    public ErrorContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_error_container, this);
        ButterKnife.inject(this, view);
    }


    /**
     * A view without a parent is only remembered, not wrapped. Otherwise it is removed from its
     * parent before being added here, because a view can have only one parent. This container then
     * takes the view's index and layout params, so a view at index 2 leaves this container at
     * index 2.
     */
    public ErrorContainerView attachView(View view) {
        target = view;
        if(view.getParent() == null){
            return this;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) == view) {
                position = i;
                break;
            }
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeView(view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, position, params);

        return this;
    }

    /**
     * Acts only when the target is visible; otherwise it returns unchanged, so repeated calls
     * change nothing.
     */
    public ErrorContainerView showError() {
        if (target == null || target.getVisibility() != VISIBLE) {
            return this;
        }

        target.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        return this;
    }

    /**
     * Mirror of showError: it acts only when the target is not visible, so a GONE or INVISIBLE
     * target becomes VISIBLE and the error panel is hidden.
     */
    public ErrorContainerView showContainer() {
        if (target == null || target.getVisibility() == VISIBLE) {
            return this;
        }

        target.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        return this;
    }

    public void setOnReloadClickListener(OnReloadClickListener onReloadClickListener) {
        this.onReloadClickListener = onReloadClickListener;
    }

    @OnClick(R.id.error_reload_btn)
    public void onReloadClick(View view) {
        if(this.onReloadClickListener != null)
            this.onReloadClickListener.onReload();
    }
}
