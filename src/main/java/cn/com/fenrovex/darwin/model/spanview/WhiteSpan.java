/*
 * Title span with empty text and one pixel of bottom padding; a click on it only dismisses the
 * dialog.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.view.View;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.model.DialogView;

public class WhiteSpan extends SpanTitleView {

	private MainActivity activity;
	private DialogView dialogView;

	public WhiteSpan(MainActivity context, DialogView dialogView) {
		super(context, "");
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
