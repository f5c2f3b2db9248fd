/*
 * Builds a list footer by inflating a layout into this LinearLayout, then controls only the
 * progress view found inside it: its visibility, its height and its bottom margin. Both
 * constructors call initView, and it must run before any other method because each of them
 * dereferences mProgressBar. setState and the pair setNormal/setLoading toggle the same view in
 * different ways. setState hides it with INVISIBLE, which keeps its space, while setNormal uses
 * GONE, which removes it from layout.
 */
package cn.com.fenrovex.darwin.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.fenrovex.darwin.R;

/**
 * @Description:listview底图
 */
public class MyListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	private Context mContext;
	private View mProgressBar;

	public MyListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public MyListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 底图设置状态
	 *
	 * @param state
	 */
	public void setState(int state) {
		// The view is hidden first, so every state other than STATE_LOADING ends invisible,
		// including STATE_NORMAL, STATE_READY and unknown values.
		mProgressBar.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			// nothing to do
		} else if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 底图设置底部外边距
	 *
	 * @param height
	 */
	public void setBottomMargin(int height) {
		// Negative heights are ignored and the previous margin stays; for example -5 changes
		// nothing, while 0 clears the margin.
		if (height >= 0) {
			// LayoutParams here resolves to LinearLayout.LayoutParams, so the cast needs the
			// progress view's params to be of that type or a ClassCastException is thrown.
			LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
			lp.bottomMargin = height;
			mProgressBar.setLayoutParams(lp);
		}
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
		return lp.bottomMargin;
	}


	public void setNormal() {
		mProgressBar.setVisibility(View.GONE);
	}

	public void setLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hide() {
		LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
		// A height of 0 collapses the view but keeps it in the layout; show undoes this by
		// restoring WRAP_CONTENT.
		lp.height = 0;
		mProgressBar.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mProgressBar.setLayoutParams(lp);
	}

	private void initView(Context context) {
		mContext = context;
		// Inflating with a null root drops the layout params declared on the inflated root, which
		// is why they are set explicitly after addView.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.my_listview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
	}
}
