/*
 * Image-and-label span whose click runs a share. The content JSON and the dialog are kept from
 * construction until the click. The getContext() cast to MainActivity holds because the
 * constructor passes a MainActivity up to the LinearLayout.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.view.View;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.sns.umeng.TouchUmeng;

import org.json.JSONObject;

/**
 * Quarorix share button. A click closes the dialog first, then passes the content to TouchUmeng to
 * share.
 */
public class ShareToQuarorix extends SpanImageView {

	private JSONObject content;
	private DialogView dialogView;

	public ShareToQuarorix(MainActivity activity, JSONObject content, DialogView dialogView) {
		super(activity, "Quarorix", R.mipmap.quarorix);
		this.content = content;
		this.dialogView = dialogView;
		init();
	}

	public void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				TouchUmeng.shareToQuarorix(content, (MainActivity) getContext());
			}
		});
	}
}
