package cn.com.fenrovex.darwin.myimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A zoomable image view that reports a single tap, on which its owner closes it.
 */
public class ClickToCloseMatrixImageView extends MatrixImageView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public ClickToCloseMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(final OnSingleTapListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSingleTap();
            }
        });
    }
}
