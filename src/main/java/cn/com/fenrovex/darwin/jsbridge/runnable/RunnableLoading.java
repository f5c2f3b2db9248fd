package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;

import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * The page's setLoading: {"loading": true} shows the loading dialog, {"loading": false} closes it.
 * One dialog is kept, so a later call can close the one an earlier call opened.
 */
public class RunnableLoading implements Runnable {
    private static LoadingDialog loadingDialog;
    private Activity activity;
    private JSONObject params;

    public RunnableLoading(Activity activity, JSONObject params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        if (params.optBoolean("loading")) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
        }
    }
}
