/*
 * Event carrying a WVJBWebView response callback, so whoever receives it can later call it to
 * reply over the JavaScript bridge.
 */
package cn.com.fenrovex.darwin.event;

import java.io.Serializable;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class FunctionEvent implements Serializable {
    WVJBWebView.WVJBResponseCallback function;

    public FunctionEvent(WVJBWebView.WVJBResponseCallback function) {
        this.function = function;
    }

    public WVJBWebView.WVJBResponseCallback getFunction() {
        return function;
    }
}
