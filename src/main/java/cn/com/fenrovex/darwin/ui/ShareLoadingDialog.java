/*
 * Shows a loading dialog with a blinking icon while a share is in progress, and lets any code
 * close it through EventBus. showShareLoadingDialog first checks, for most share types, that the
 * target app is installed, and only then creates and shows the dialog. dismissShareLoading posts a
 * DismissShareLoadingEvent, which every registered dialog receives on the main thread. A dialog
 * registers with EventBus in onCreate and unregisters in dismiss. An optional DialogEventListener
 * can take over back-key and touch handling.
 */
package cn.com.fenrovex.darwin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.DismissShareLoadingEvent;
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;
import cn.com.fenrovex.darwin.sns.qq.TouchQQ;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareLoadingDialog extends Dialog {

    public static void showShareLoadingDialog(Context context, int loadingType) {
        boolean needShowLoadingDialog = false;
        switch (loadingType) {
            case LoadingType.TYPE_SHOW_ANYWAY:
                needShowLoadingDialog = true;
                break;
            case LoadingType.TYPE_WECHAT:
            case LoadingType.TYPE_WECHAT_ZONE:
                UMShareAPI umShareAPI = UMShareAPI.get(context);
                // The context is cast to Activity, so callers of the WeChat types must pass an
                // Activity context.
                needShowLoadingDialog = umShareAPI.isInstall((Activity) context, SHARE_MEDIA.WEIXIN);
                break;
            case LoadingType.TYPE_QQ:
            case LoadingType.TYPE_QQ_ZONE:
                needShowLoadingDialog = TouchQQ.isQQInstalled(context);
                break;
            case LoadingType.TYPE_QUARORIX:
                needShowLoadingDialog = TouchQuarorix.getApi().isQuarorixAppInstalled();
                break;
            // Unknown types leave the flag false, so no dialog is shown.
            default:
                break;
        }
        if (needShowLoadingDialog) {
            new ShareLoadingDialog(context).show();
        }
    }

    public static void dismissShareLoading() {
        EventBus.getDefault().post(new DismissShareLoadingEvent());
    }

    public interface LoadingType {

        int TYPE_SHOW_ANYWAY = 0;
        int TYPE_WECHAT = 1;
        int TYPE_WECHAT_ZONE = 2;
        int TYPE_QQ = 3;
        int TYPE_QQ_ZONE = 4;
        int TYPE_QUARORIX = 5;
    }

    public ShareLoadingDialog(@NonNull Context context, DialogEventListener dialogEventListener) {
        super(context, R.style.shareDialog);
        this.dialogEventListener = dialogEventListener;
    }

    public ShareLoadingDialog(Context context) {
        super(context, R.style.shareDialog);
    }

    private DialogEventListener dialogEventListener;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_loading);
        imageView = (ImageView) findViewById(R.id.loading);
        // The icon fades from opaque to transparent over 500 ms and restarts without end, which
        // gives a blink; dismiss clears it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        imageView.setAnimation(alphaAnimation);
        // The back key may cancel the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Registration comes after the views are set up, so an event delivered here can reach
        // dismiss with imageView already assigned.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissEventReach(DismissShareLoadingEvent dismissShareLoadingEvent) {
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // With a listener, its return value decides whether the back press is consumed; without
        // one, default handling applies and cancels the dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK &&
                dialogEventListener != null) {
            return dialogEventListener.onKeyback(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (dialogEventListener != null) {
            return dialogEventListener.onTouch(this);
        }
        // Without a listener, every touch is reported as consumed, so Dialog's default touch
        // handling never runs.
        return true;
    }

    @Override
    public void dismiss() {
        // Unregistering stops the bus from keeping the closed dialog and from sending it later
        // dismiss events.
        EventBus.getDefault().unregister(this);
        imageView.clearAnimation();
        super.dismiss();
    }

    public interface DialogEventListener {

        boolean onKeyback(Dialog dialog);

        boolean onTouch(Dialog dialog);
    }
}
