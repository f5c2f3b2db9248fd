/*
 * Title row for a DialogView. It keeps one pixel of bottom padding, and a click on it only
 * dismisses the dialog.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.view.View;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.model.DialogView;

public class NotProperSpan extends SpanTitleView{

	private MainActivity activity;
	private DialogView dialogView;

	public NotProperSpan(MainActivity context, DialogView dialogView, String title) {
		super(context, title);
		activity = context;
		this.dialogView = dialogView;
		init();
	}
	
	private void init() {
		setPadding(0, 0, 0, 1);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	}

}
