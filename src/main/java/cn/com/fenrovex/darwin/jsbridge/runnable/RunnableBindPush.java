package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;
import android.util.Log;

import cn.com.fenrovex.darwin.BuildConfig;

import com.netease.push.util.AuthUtils;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

import org.json.JSONObject;

/**
 * Binds ({"bind": true}) or cancels ({"bind": false}) the push account userId in the push domain
 * through the push client. A bind carries the product key and the server-made signature, nonce and
 * expire time under the push SDK's own key names (AuthUtils), since the secret that signs them is
 * the server's. MainActivity starts the push service; a request made before it binds waits for it.
 */
public class RunnableBindPush implements Runnable {
    private static final String TAG = RunnableBindPush.class.getSimpleName();
    private static final String PUSH_DOMAIN = "push-domain.example";
    private Activity activity;
    private JSONObject params;

    public RunnableBindPush(Activity activity, JSONObject params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        serviceManager.init(activity);
        String account = params.optString("userId");
        String domain = params.optString(AuthUtils.PRODUCT_DOMAIN, PUSH_DOMAIN);
        EventHandler handler = new EventHandler() {
            @Override
            public void processEvent(Event event) {
                Log.i(TAG, "push account " + (params.optBoolean("bind") ? "bound: " : "unbound: ") + event);
            }
        };
        if (params.optBoolean("bind")) {
            serviceManager.bindAccount(activity, account, domain, params.optString(AuthUtils.PRODUCT_KEY),
                    BuildConfig.VERSION_NAME, params.optString(AuthUtils.PRODUCT_SIGNATURE),
                    params.optString(AuthUtils.NONCE), params.optString(AuthUtils.EXPIRE_TIME), true, null, handler);
        } else {
            serviceManager.cancelBind(activity, domain, account, handler);
        }
    }
}
