/*
 * Crosswalk resource client for the main web view. It logs each URL the view is asked to load. It
 * runs the native bridge script once when a load starts and again when it finishes. After the
 * finish, it hands the loaded URL to H5StatisticsUtil along with the activity.
 */
package cn.com.fenrovex.darwin.model;

import android.view.View;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class WebViewListener extends XWalkResourceClient {
	
	private ArrayList<View> viewList;
	private JSONObject map = new JSONObject();
	private MainActivity activity;

	public WebViewListener(XWalkView view,MainActivity activity) {
		super(view);
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		System.out.println("!!! load should overide url " + url);
		// Defers to the default behaviour, so this override only adds logging.
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	
	
	@Override
	public void onLoadStarted(XWalkView view, String url) {
		// At load start the outgoing page is still the document, so this reaches only that page;
		// onLoadFinished injects the script again into the new one.
		view.load("javascript:" + activity.getString(R.string.native_bridge_js), null);
		super.onLoadStarted(view, url);
		System.out.println("!!! load start " + url);
	}
	
	

	@Override
	public void onLoadFinished(XWalkView view, String url) {
		// The default handling runs first. Then the bridge script is injected into the finished
		// page.
		super.onLoadFinished(view,  url);
		view.load("javascript:" + activity.getString(R.string.native_bridge_js), null);
		// Runs once per finished load, after the bridge script has been queued.
		H5StatisticsUtil.processStatis(activity, url);
	}

}
