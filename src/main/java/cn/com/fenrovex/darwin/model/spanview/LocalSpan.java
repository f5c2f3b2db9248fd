/*
 * Builds a dialog row that opens FoldersActivity once read access to external storage is held. If
 * the permission is already granted, the handler goes straight to toChooseImage; otherwise it asks
 * XXPermissions and calls toChooseImage from the grant callback. toChooseImage stores "local"
 * under albumSelect and passes the bridge callback through FoldersActivity's static field. When
 * register is 1, it also reports a page view on a background thread before starting the activity.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.com.fenrovex.darwin.FoldersActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableRecordPv;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class LocalSpan extends SpanTitleView {

    private Activity activity;
    private DialogInterface dialogView;
    private int register;
    private WVJBWebView.WVJBResponseCallback function;
    public LocalSpan(Activity context, DialogInterface dialogView,int register, WVJBWebView.WVJBResponseCallback function) {
        super(context, "手机相册");
        activity = context;
        this.dialogView = dialogView;
        this.register = register;
        this.function = function;
        init();
    }

    private void init() {
        setPadding(0, 0, 0, 1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                if (XXPermissions.isHasPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE)){
                    toChooseImage();
                } else {
                    XXPermissions.with(activity).permission(Manifest.permission.READ_EXTERNAL_STORAGE).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // isAll is not checked here, so any call to this grant callback opens
                            // the picker.
                            toChooseImage();
                        }
                        // A denial does nothing more: the dialog is already closed and no message
                        // is shown.
                        @Override
                        public void noPermission(List<String> denied, boolean quick) {

                        }
                    });
                }
            }
        });
    }

    private void toChooseImage() {
        Intent intent = new Intent();
        UserDAO dao = new UserDAO(activity);
        // Unlike the rows that open PhotoActivity, this row sends no show_type extra; it only
        // records the "local" source.
        dao.saveKey(activity.getString(R.string.albumSelect), "local");
        FoldersActivity.function = function;
        intent.setClass(activity, FoldersActivity.class);
        if (register==1){
            String is_first = dao.readKey("regist_1st_photo_select");
            if(!TextUtils.isEmpty(is_first) && !"null".equals(is_first)) {
                new Thread(new RunnableRecordPv(activity, Integer.valueOf(is_first))).start();
            }
        }
        activity.startActivity(intent);
    }
}
