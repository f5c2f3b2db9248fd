/*
 * Builds a dialog row whose tap depends on the first entry of clickItems. When that entry is
 * "darwinChallengeClear", it stores "clearedDawrinPhoto" as the albumSelect value and opens
 * PhotoActivity, after passing the bridge callback through PhotoActivity's static field. Otherwise
 * it wraps the whole array under the key "item" and hands it, with the callback, to
 * RunnableShowGalleryStorageList. A null clickItems makes the tap only close the dialog.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.com.fenrovex.darwin.PhotoActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowGalleryStorageList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class ChangePhotoSpan extends SpanTitleView {
    private Activity activity;
    private DialogInterface dialogView;
    private JSONArray clickItems;
    private UserDAO dao;
    private WVJBWebView.WVJBResponseCallback function;
    public ChangePhotoSpan(Activity activity, DialogInterface dialogView, JSONArray clickItems, WVJBWebView.WVJBResponseCallback function){
        super(activity, "照片变更");
        this.activity = activity;
        this.dialogView = dialogView;
        this.clickItems = clickItems;
        dao = new UserDAO(activity);
        this.function = function;
        init();
    }

    private void init() {
        setPadding(0,0,0,1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogView.dismiss();
                System.out.println("!!1camera click");
                if (clickItems != null) {
                    // Only index 0 is tested: ["darwinChallengeClear","x"] takes this branch,
                    // while ["x","darwinChallengeClear"] or an empty array goes to the list below.
                    if (clickItems.length() > 0 && "darwinChallengeClear".equals(clickItems.optString(0))){
                        UserDAO dao = new UserDAO(activity);
                        dao.saveKey(activity.getString(R.string.albumSelect), "clearedDawrinPhoto");
                        PhotoActivity.function = function;
                        activity.startActivity(new Intent(activity, PhotoActivity.class));
                        // The return keeps the gallery list from opening as well after
                        // PhotoActivity starts.
                        return;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("item", clickItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // runOnUiThread runs the action at once when called on the UI thread, as a
                    // click handler is, so the list is shown before onClick returns.
                    activity.runOnUiThread(new RunnableShowGalleryStorageList(activity, object, function));
                }
            }
        });

    }
}
