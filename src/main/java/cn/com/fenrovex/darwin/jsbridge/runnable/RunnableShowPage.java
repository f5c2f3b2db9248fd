/*
 * Records the target page under next_url and makes the top activity's web view load it; both use
 * the stored url_head followed by the request's "url" path.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.content.Context;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * showPage
 * 展示网页，让顶层Activity的webview加载url
 */

public class RunnableShowPage implements Runnable {
	/**
	 * Holds the application context, so the runnable keeps no reference to the calling activity.
	 */
	Context context;
	JSONObject params;

	public RunnableShowPage(Context activity, JSONObject params) {
        this.context = activity.getApplicationContext();
		this.params = params;
	}

	/**
	 * Wraps a bare path as {"url": path}.
	 */
	public RunnableShowPage(Context activity, String url) {
        this.context = activity.getApplicationContext();
		params = new JSONObject();
		try {
			params.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		showPage();
	}

	/**
	 * 记录目标url，并让顶层Activity的webView加载该页面
	 */
	private void showPage() {
		UserDAO dao = new UserDAO(context);
		try {
			IWJSActivity activity = SidebarControllerHelper.getInstance().getTopActivity();
			//记录要切换到的页面url
			dao.saveKey(context.getString(R.string.next_url), dao.readKey(context.getString(R.string.url_head)) + params.getString("url"));
			// next_url is saved even when there is no top activity; a missing "url" throws before
			// anything is saved, and the exception is only printed.
			if (activity != null) {
				activity.getWebview().loadUrl(dao.readKey(context.getString(R.string.url_head)) + params.getString("url"), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
