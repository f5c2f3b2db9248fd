/*
 * Sends the given URL through TouchTeamLab and stores the JSON response in the shared dataPackage.
 * A null response or any exception instead posts a fixed toast to the UI thread.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable.sendteamlab;

import android.app.Activity;

import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableToast;
import cn.com.fenrovex.darwin.model.URLDataPackage;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;

import org.json.JSONObject;

public class RunnableSendToTeamlab implements Runnable {

    private Activity activity;
    private String url;
    public URLDataPackage dataPackage;

    public RunnableSendToTeamlab(Activity act, String url, URLDataPackage dataPackage) {
        this.activity = act;
        this.url = url;
        this.dataPackage = dataPackage;
    }

    public void run() {
        try {
            TouchTeamLab teamLab = new TouchTeamLab(activity);
            JSONObject json = teamLab.send(url);
            if (json == null) {
                // A null response is treated like any other failure, and dataPackage keeps
                // whatever JSON it held before.
                throw new Exception("No response received");
            }
            dataPackage.setJson(json);
        } catch (Exception e) {
            // RunnableToast creates views and a Handler, so it is posted to the UI thread rather
            // than run here.
            activity.runOnUiThread(new RunnableToast(activity, "\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5"));
        }
    }
}
