/*
 * Share button for WeChat Moments. A click dismisses the dialog before calling
 * TouchUmeng.shareToWechatZone with the stored content. It also passes the MainActivity that
 * getContext() returns, since that activity was passed to super.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.view.View;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.sns.umeng.TouchUmeng;

import org.json.JSONObject;

public class ShareToWechatZone extends SpanImageView {

	private DialogView dialogView;
	private JSONObject content;

	public ShareToWechatZone(MainActivity activity, JSONObject content, DialogView dialogView) {
		super(activity, "微信朋友圈", R.mipmap.wechatzone);
		this.dialogView = dialogView;
		this.content = content;
		init();
	}

	public void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				TouchUmeng.shareToWechatZone(content, (MainActivity) getContext());
			}
		});
	}
}
