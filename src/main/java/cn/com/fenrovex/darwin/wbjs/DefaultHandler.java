/*
 * Keeps one shared instance that takes a bridge message from the web view, wraps it in a new
 * JsMessageExecuteCenter and runs it at once. initInstance must run before getInstance, which
 * returns null until then.
 */
package cn.com.fenrovex.darwin.wbjs;

import android.app.Activity;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class DefaultHandler {
    private static DefaultHandler defaultHandler;

    public static void initInstance() {
        defaultHandler = new DefaultHandler();
    }

    public static DefaultHandler getInstance() {
        return defaultHandler;
    }

    /**
     * Replaced on every handler call, so it refers only to the executor of the latest message.
     */
    public JsMessageExecuteCenter messageExecuteCenter;

    public DefaultHandler() {
    }

    public void handler(Activity mainActivity, String data, WVJBWebView.WVJBResponseCallback function) {
        messageExecuteCenter = new JsMessageExecuteCenter(mainActivity, data, function);
        messageExecuteCenter.executeTask();
    }

    public void handler(Activity mainActivity, String data, WVJBWebView.WVJBResponseCallback function,boolean isSecPage) {
        messageExecuteCenter = new JsMessageExecuteCenter(mainActivity, data, function,isSecPage);
        messageExecuteCenter.executeTask();
    }
}
