/*
 * Merges every key of the bridge request into the JSON object stored under "darwinImage", so keys
 * from earlier calls survive unless a later call overwrites them.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;

import cn.com.fenrovex.darwin.database.UserDAO;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RunnableSaveToDarwinImage implements Runnable {

    private Activity activity;
    private JSONObject params;

    public RunnableSaveToDarwinImage(Activity activity, JSONObject params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            UserDAO dao = new UserDAO(activity);
            String saved = dao.readKey("darwinImage");
            // When nothing is stored yet, the merge starts from an empty object; stored text that
            // is not valid JSON throws, and nothing is saved.
            JSONObject darwinImage = saved == null ? new JSONObject() : new JSONObject(saved);
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are stored as strings; e.g. stored {"a":"1"} plus params
                // {"a":"2","b":"3"} saves {"a":"2","b":"3"}.
                darwinImage.put(key, params.getString(key));
            }
            dao.saveKey("darwinImage", darwinImage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
