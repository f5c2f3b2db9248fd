package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;

import cn.com.fenrovex.darwin.activity.IWJSActivity;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The page's moveWeb: moves the hosting web view through its history by {"step": n} pages
 * (-1 is one page back); a step past the ends of the history does nothing.
 */
public class RunnableMoveWeb implements Runnable {
    private Activity activity;
    private JSONObject params;

    public RunnableMoveWeb(Activity activity, JSONObject params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        if (!(activity instanceof IWJSActivity)) {
            return;
        }
        WVJBWebView webView = ((IWJSActivity) activity).getWebview();
        int step = params.optInt("step", -1);
        if (webView != null) {
            webView.goBackOrForward(step);
        }
    }
}
