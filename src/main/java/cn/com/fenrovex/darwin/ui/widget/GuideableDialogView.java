/*
 * Shows a panel from the dialog_wx_share layout by adding it straight to a decor view rather than
 * opening a window, and removes it again on cancel or dismiss. The constructor detaches the panel
 * from its inflated root so it can be added elsewhere.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fenrovex.darwin.R;

public class GuideableDialogView implements DialogInterface {
    private ViewGroup decorView;
    private ViewGroup layoutView;

    public GuideableDialogView(ViewGroup decorView) {
        this.decorView = decorView;
        View view = LayoutInflater.from(decorView.getContext()).inflate(R.layout.dialog_wx_share, null);
        layoutView = (ViewGroup) view.findViewById(R.id.dialog_share_layout);
        ((ViewGroup) view).removeView(layoutView);
    }

    public void show() {
        // Call only once per dismiss, because adding the panel while it is still attached throws
        // IllegalStateException.
        decorView.addView(layoutView);
    }

    @Override
    public void cancel() {
        decorView.removeView(layoutView);
    }

    @Override
    public void dismiss() {
        decorView.removeView(layoutView);
    }

    public void addView(View view) {
        layoutView.addView(view);
    }
}
