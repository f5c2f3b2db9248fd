/*
 * Builds a dialog row that opens PhotoActivity with "myphoto" stored under albumSelect and
 * showType sent as the "show_type" extra. A non-empty disableTip turns the tap into a long toast
 * of that text, and then nothing is stored or started. The row has no register flag, so it never
 * reports a page view.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.com.fenrovex.darwin.PhotoActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class MyphotoSpan extends SpanTitleView{

    private Activity activity;
    private DialogInterface dialogView;
    private String showType;
    private WVJBWebView.WVJBResponseCallback function;
    /**
     * A null or empty value leaves the row active; any other text is shown as a toast in place of
     * opening the screen.
     */
    private String disableTip;

    public MyphotoSpan(Activity activity, DialogInterface dialogView, String disableTip, String showType, WVJBWebView.WVJBResponseCallback function) {
        super(activity, "大影家投稿照片");
        this.showType = showType;
        this.dialogView = dialogView;
        this.activity = activity;
        this.disableTip = disableTip;
        this.function = function;
        init();
    }

    private void init() {
        setPadding(0, 0, 0, 1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog closes before the disableTip check, so a blocked tap still closes the
                // menu.
                dialogView.dismiss();

                if(!TextUtils.isEmpty(disableTip)){
                    Toast.makeText(activity, disableTip, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent();
                UserDAO userDAO = new UserDAO(activity);
                userDAO.saveKey(activity.getString(R.string.albumSelect), "myphoto");
                intent.putExtra("show_type", showType);
                PhotoActivity.function = function;
                intent.setClass(activity, PhotoActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
