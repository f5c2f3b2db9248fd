package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

/**
 * Shows a SweetAlertDialog with a title, a content text and confirm and cancel buttons. The page's
 * makeAlert form reads the keys title, message, confirmText and cancelText; its buttons just close
 * the dialog.
 */
public class RunnableAlert implements Runnable {
    private Activity activity;
    private String content;
    private String title;
    private SweetAlertDialog.OnSweetClickListener confirmListener;
    private SweetAlertDialog.OnSweetClickListener cancelListener;
    private String confirmText;
    private String cancelText;
    private int alertType;

    public RunnableAlert(Activity activity, JSONObject params) {
        this(activity, params.optString("message"), params.optString("title"), null, null,
                params.optString("confirmText"), params.optString("cancelText"));
    }

    public RunnableAlert(Activity activity, String content, String title,
                         SweetAlertDialog.OnSweetClickListener confirmListener,
                         SweetAlertDialog.OnSweetClickListener cancelListener,
                         String confirmText, String cancelText) {
        this(activity, content, title, confirmListener, cancelListener, confirmText, cancelText, SweetAlertDialog.NORMAL_TYPE);
    }

    public RunnableAlert(Activity activity, String content, String title,
                         SweetAlertDialog.OnSweetClickListener confirmListener,
                         SweetAlertDialog.OnSweetClickListener cancelListener,
                         String confirmText, String cancelText, int alertType) {
        this.activity = activity;
        this.content = content;
        this.title = title;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.alertType = alertType;
    }

    @Override
    public void run() {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, alertType);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        if (!TextUtils.isEmpty(confirmText)) {
            dialog.setConfirmText(confirmText);
        }
        dialog.setConfirmClickListener(confirmListener);
        // Without a cancel text only the confirm button shows.
        if (!TextUtils.isEmpty(cancelText)) {
            dialog.setCancelText(cancelText);
            dialog.setCancelClickListener(cancelListener);
        }
        dialog.show();
    }
}
