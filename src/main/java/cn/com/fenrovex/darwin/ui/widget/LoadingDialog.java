/*
 * Shows a dialog that cannot be cancelled, whose loading image fades from opaque to transparent
 * every 500 ms without end. An optional listener can take over back-key and touch handling.
 * onCreate inflates the layout and starts the fade, and dismiss stops it before closing. With no
 * listener, key and touch events go to the normal Dialog handling.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.com.fenrovex.darwin.R;

public class LoadingDialog extends Dialog {

    private ImageView imageView;

    /**
     * Stays null when the single-argument constructor is used, which disables both overrides
     * below.
     */
    private DialogEventListener eventListener;


    public LoadingDialog(@NonNull Context context,DialogEventListener eventListener) {
        super(context, R.style.mydialog);
        this.eventListener = eventListener;
    }

    public LoadingDialog(Context context) {
        super(context, R.style.mydialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);
        imageView = (ImageView) this.findViewById(R.id.loading);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(500);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        imageView.setAnimation(alphaAnim);

        // With cancelling off, the default back handling does not close the dialog, so it stays up
        // until dismiss() is called.
        setCancelable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only a back key-down goes to the listener, and its return value becomes the result, so
        // returning true consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && eventListener != null){
            return eventListener.onKeyback(this);
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (eventListener != null){
            // Every touch goes to the listener, whatever its action, once a listener is set.
            return eventListener.onTouch(this);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dismiss() {
        // imageView is still null if dismiss runs before onCreate has inflated the layout.
        if (imageView != null) {
            imageView.clearAnimation();
        }
        super.dismiss();
    }

    public interface DialogEventListener{
        boolean onKeyback(Dialog dialog);
        boolean onTouch(Dialog dialog);
    }
}
