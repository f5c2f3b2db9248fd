/*
 * Title row for a DialogView with zero padding; tapping it closes the dialog and does nothing
 * else.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.view.View;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.model.DialogView;

public class SexSpan extends SpanTitleView {

	private MainActivity activity;
	private DialogView dialogView;

	public SexSpan(MainActivity context, DialogView dialogView, String title) {
		super(context, title);
		activity = context;
		this.dialogView = dialogView;
		init();
	}

	private void init() {
		setPadding(0, 0, 0, 0);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	}
}
