/*
 * A tap closes the dialog, stores "darwin" under albumSelect in UserDAO, and passes showType as
 * the "show_type" extra. It also sets PhotoActivity's static callback, all before the activity
 * starts. When register is 1, it reads the id stored under "regist_1st_photo_select" and reports a
 * page view for it on a new thread.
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
 * Menu row that opens PhotoActivity with the "darwin" source. QuarorixSpan, MyphotoSpan and
 * ChangePhotoSpan open the same screen with other albumSelect values.
 */
public class DarwinSpan extends SpanTitleView {
    private DialogInterface dialogView;
    private Activity activity;
    private int register;
    /**
     * Passed through unchanged as the "show_type" extra; a null value is stored as a null extra.
     */
    private String showType;
    private WVJBWebView.WVJBResponseCallback function;
    public DarwinSpan(Activity activity, DialogInterface dialogView, int register, String showType, WVJBWebView.WVJBResponseCallback function) {
        super(activity, "大影家云相册");
        this.dialogView = dialogView;
        this.activity = activity;
        this.register = register;
        this.showType = showType;
        this.function = function;
        init();
    }

    private void init() {
        setPadding(0, 0, 0, 1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogView.dismiss();
                Intent intent = new Intent();
                UserDAO dao=new UserDAO(activity);
                dao.saveKey(activity.getString(R.string.albumSelect), "darwin");
                intent.putExtra("show_type", showType);
                PhotoActivity.function = function;
                intent.setClass(activity, PhotoActivity.class);
                if(register==1){//注册3步中调用此功能相当于一次选择照片操作，需要上报PV
                    String is_first = dao.readKey("regist_1st_photo_select");
                    // An empty value or the text "null" skips the report; any other value is
                    // parsed by Integer.valueOf, and non-numeric text throws NumberFormatException
                    // inside this click handler.
                    if(!TextUtils.isEmpty(is_first) && !"null".equals(is_first)) {
                        // The report runs on its own thread, so the activity start below does not
                        // wait for it.
                        new Thread(new RunnableRecordPv(activity, Integer.valueOf(is_first))).start();
                    }
                }
                activity.startActivity(intent);
            }
        });
    }
}
