/*
 * Listens to its own long presses and, when the pressed element is an image, passes the image URL
 * from the hit test to the registered LongClickCallBack.
 */
package cn.com.fenrovex.darwin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView implements View.OnLongClickListener {
    private LongClickCallBack mCallBack;

    public CustomWebView(Context context) {
        super(context);
        initListener();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    private void initListener() {
        this.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        final HitTestResult htr = this.getHitTestResult();
        if (htr.getType() == HitTestResult.IMAGE_TYPE) {
            mCallBack.onLongClickCallBack(htr.getExtra());
        }
        // Returning false leaves the long press unconsumed, so the web view's default long-press
        // handling still runs, images included.
        return false;
    }

    public void setLongClickCallBackListener(LongClickCallBack callBack) {
        mCallBack = callBack;
    }

    public interface LongClickCallBack {
        void onLongClickCallBack(String url);
    }
}
