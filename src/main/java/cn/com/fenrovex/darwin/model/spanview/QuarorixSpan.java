/*
 * A tap closes the dialog, stores "quarorix" under albumSelect, sets PhotoActivity's static
 * callback, and starts it without a show_type extra. When register is 1, it reads the id under
 * "regist_1st_photo_select". Unless that id is empty or the text "null", it reports a page view
 * for it on a new thread before the activity starts.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.com.fenrovex.darwin.PhotoActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableRecordPv;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Menu row that opens PhotoActivity with the "quarorix" source. Unlike LocalSpan, it needs no
 * permission.
 */
public class QuarorixSpan extends SpanTitleView {

    private Activity activity;
    private DialogInterface dialogView;
    private int register;
    private WVJBWebView.WVJBResponseCallback function;
    public QuarorixSpan(Activity context, DialogInterface dialogView, int register, WVJBWebView.WVJBResponseCallback function) {
        super(context, "LOFTER相册");
        this.dialogView = dialogView;
        activity = context;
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
                Intent intent = new Intent();
                UserDAO dao=new UserDAO(activity);
                dao.saveKey(activity.getString(R.string.albumSelect), "quarorix");
                // DarwinSpan, MyphotoSpan and ChangePhotoSpan write this same static field, so
                // whichever row set it last decides the callback PhotoActivity gets.
                PhotoActivity.function = function;
                intent.setClass(activity, PhotoActivity.class);
                if(register==1){//注册3步中调用此功能相当于一次选择照片操作，需要上报PV
                    String is_first = dao.readKey("regist_1st_photo_select");
                    if(!TextUtils.isEmpty(is_first) && !"null".equals(is_first)) {
                        new Thread(new RunnableRecordPv(activity, Integer.valueOf(is_first))).start();
                    }
                }
                activity.startActivity(intent);
            }
        });
    }
}
