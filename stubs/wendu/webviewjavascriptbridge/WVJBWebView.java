// Stand-in for the app's variant of wendu's WebViewJavascriptBridge (WVJBWebView on the X5 WebView).
// The page script (res string native_bridge_js) calls WVJBInterface.call(handlerName, data, callbackId);
// the registered handler runs on the main thread and its reply goes back to the page through
// WebViewJavascriptBridge._handleResponse(callbackId, text).
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    public WVJBResponseCallback backCallback;

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Entry(), "WVJBInterface");
    }

    public <T, R> void registerHandler(String handlerName, WVJBHandler<T, R> handler) {
        handlers.put(handlerName, handler);
    }

    public void call(final String handlerName, final String data, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WVJBHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    return;
                }
                handler.handler(data, new WVJBResponseCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (callbackId == null) {
                            return;
                        }
                        final String script = "WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
                                + "," + JSONObject.quote(String.valueOf(result)) + ")";
                        // Handlers may answer from a worker thread; the WebView takes calls on the main thread only.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                evaluateJavascript(script, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /** The object the page reaches as window.WVJBInterface. */
    public class Entry {
        @JavascriptInterface
        public void call(String handlerName, String data, String callbackId) {
            WVJBWebView.this.call(handlerName, data, callbackId);
        }
    }
}
