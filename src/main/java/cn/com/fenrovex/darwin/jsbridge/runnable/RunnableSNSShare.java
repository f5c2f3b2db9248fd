/*
 * Turns a JavaScript bridge share request into either a direct share or a share menu, chosen by
 * the request's "vendor" string. For each of the four share vendors, run first shows a loading
 * dialog of the matching type and then passes the parsed "content" JSON and the activity to
 * TouchUmeng. "showSpan" instead builds a dialog that holds a ShareSpan, which is given the whole
 * request, and a CancelSpan. Parse failures are printed and dropped, and an unrecognised vendor
 * does nothing.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.model.spanview.CancelSpan;
import cn.com.fenrovex.darwin.model.spanview.ShareSpan;
import cn.com.fenrovex.darwin.sns.umeng.TouchUmeng;
import cn.com.fenrovex.darwin.ui.ShareLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RunnableSNSShare implements Runnable {

	/**
	 * Activity used for the dialogs and the share calls; params is the raw bridge request and is
	 * read only when run executes.
	 */
	private Activity activity;
	private JSONObject params;

	public RunnableSNSShare(Activity activity, JSONObject params) {
		this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			String vendor = params.getString("vendor");
			switch (vendor) {
				case "wxtimeline":
					// The loading dialog is shown before "content" is read, so a missing or
					// malformed "content" throws JSONException after the dialog call has already
					// happened.
					ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_WECHAT_ZONE);
					TouchUmeng.shareToWechatZone(new JSONObject(params.getString("content")), activity);
					break;
				case "qzone":
					ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_QQ_ZONE);
					TouchUmeng.shareToQQZone(new JSONObject(params.getString("content")), activity);
					break;
				case "sina":
					ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_SHOW_ANYWAY);
					TouchUmeng.shareToWeibo(new JSONObject(params.getString("content")), activity);
					break;
				case "showSpan":
					showSpan(params);
					break;
				case "quarorix":
					ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_QUARORIX);
					TouchUmeng.shareToQuarorix(new JSONObject(params.getString("content")), activity);
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 弹出sns分享view
	 */
    private void showSpan(JSONObject params) {
		// init runs before any addView so the rows go into a prepared dialog; ShareSpan receives
		// the dialog so it can act on it.
		DialogView dialog = new DialogView(activity, R.style.dialog_share_theme);
		dialog.init();
		dialog.addView(new ShareSpan(activity, params, dialog));
		dialog.addView(new CancelSpan(activity, dialog));
//		细节设置透明状态栏
		setScreenOption(dialog);
		// The window flags from setScreenOption are applied before show, so the dialog is first
		// laid out with them.
		dialog.show();
	}

	/**
	 *  设置dialog 透明状态栏
	 *
	 * @param dialog 分享dialogView
	 */
	private void setScreenOption(DialogView dialog) {
		//      4.4以上设置透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On API 19 and 20 only this block takes effect, giving translucent bars and a
			// full-screen, immersive layout behind them.
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		//      5.0以上系统设置透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and up both blocks run, and this one removes the two translucent flags
			// just added, because a custom bar colour is drawn only when the window draws the
			// system bar backgrounds without them; the result is transparent bars, while the
			// layout-in-screen flag and the system UI visibility set above stay in force.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
			dialog.getWindow().setNavigationBarColor(Color.TRANSPARENT);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

}
