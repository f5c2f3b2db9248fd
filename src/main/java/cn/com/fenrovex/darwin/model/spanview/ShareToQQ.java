/*
 * Share button labelled QQ with the QQ icon. A click dismisses the dialog first, then passes the
 * stored content to TouchUmeng.shareToQQ. It also passes the view's context, which is the
 * MainActivity given to the constructor.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.view.View;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.sns.umeng.TouchUmeng;

import org.json.JSONObject;

public class ShareToQQ extends SpanImageView {

	private DialogView dialogView;
	private JSONObject content;

	public ShareToQQ(MainActivity activity, JSONObject content, DialogView dialogView) {
		super(activity, "QQ", R.mipmap.qq);
		this.dialogView = dialogView;
		this.content = content;
		init();
	}

	public void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				TouchUmeng.shareToQQ(content, (MainActivity) getContext());
			}
		});
	}
}
