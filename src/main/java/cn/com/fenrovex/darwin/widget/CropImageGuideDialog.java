package cn.com.fenrovex.darwin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen guide over the crop screen; a tap anywhere dismisses it.
 */
public class CropImageGuideDialog extends Dialog {

    public CropImageGuideDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getContext().getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xB3000000);

        TextView tip = new TextView(getContext());
        tip.setText("拖动、缩放裁剪框，选择要保留的区域");
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tip.setGravity(Gravity.CENTER);
        root.addView(tip);

        TextView ok = new TextView(getContext());
        ok.setText("知道了");
        ok.setTextColor(Color.WHITE);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * density);
        ok.setPadding(pad * 2, pad, pad * 2, pad);
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        okParams.topMargin = pad * 2;
        root.addView(ok, okParams);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }
}
