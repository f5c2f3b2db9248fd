/*
 * Walks the user through a multi-step guide overlay that cannot be cancelled. Each tap on the
 * content view advances one step. Which step is current is not kept in a field: it is read from
 * the visibility of the guide views themselves. Six taps move through the panels and icon
 * highlights, and the last one dismisses the dialog.
 */
package cn.com.fenrovex.darwin.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.fenrovex.darwin.R;

public class TimeLineGuideSecond extends Dialog {

    private View view;
    private LinearLayout lin_guide1;
    private RelativeLayout rel_guide2;

    private ImageView imgbottom_icon1;
    private ImageView img_text;
    private ImageView img_icon_below;
    private ImageView imgbottom_icon2;
    private ImageView imgbottom_icon4;
    private ImageView imgbottom_icon5;

    private Context context;

    public TimeLineGuideSecond(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_timelinesecond, null);
        lin_guide1 = (LinearLayout) view.findViewById(R.id.lin_guide1);
        rel_guide2 = (RelativeLayout) view.findViewById(R.id.rel_guide2);

        imgbottom_icon1 = (ImageView) view.findViewById(R.id.imgbottom_icon1);
        img_text = (ImageView) view.findViewById(R.id.img_text);
        img_icon_below = (ImageView) view.findViewById(R.id.img_icon_below);
        imgbottom_icon2 = (ImageView) view.findViewById(R.id.imgbottom_icon2);
        imgbottom_icon4 = (ImageView) view.findViewById(R.id.imgbottom_icon4);
        imgbottom_icon5 = (ImageView) view.findViewById(R.id.imgbottom_icon5);
        // The branches are checked in order and the first visible view decides the step. Starting
        // with lin_guide1 visible, tap 1 shows rel_guide2. Tap 2 shows icon1 with the guide images
        // numbered 3. Taps 3 to 5 move the highlight to icon2, icon4 and icon5 with images 4, 5
        // and 6. Tap 6 dismisses. The order relies on the layout's starting visibility.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lin_guide1.getVisibility() == View.VISIBLE) {
                    lin_guide1.setVisibility(View.GONE);
                    rel_guide2.setVisibility(View.VISIBLE);
                } else if (rel_guide2.getVisibility() == View.VISIBLE) {
                    rel_guide2.setVisibility(View.GONE);
                    imgbottom_icon1.setVisibility(View.VISIBLE);
                    img_icon_below.setVisibility(View.VISIBLE);
                    img_text.setVisibility(View.VISIBLE);
                    img_icon_below.setImageResource(R.drawable.guideicon3);
                    img_text.setImageResource(R.drawable.guidetext3);
                } else if (imgbottom_icon1.getVisibility() == View.VISIBLE) {
                    // INVISIBLE rather than GONE keeps the icon's space in the layout while the
                    // highlight moves on.
                    imgbottom_icon1.setVisibility(View.INVISIBLE);
                    imgbottom_icon2.setVisibility(View.VISIBLE);
                    img_icon_below.setImageResource(R.drawable.guideicon4);
                    img_text.setImageResource(R.drawable.guidetext4);
                } else if (imgbottom_icon2.getVisibility() == View.VISIBLE) {
                    imgbottom_icon2.setVisibility(View.INVISIBLE);
                    imgbottom_icon4.setVisibility(View.VISIBLE);
                    img_icon_below.setImageResource(R.drawable.guideicon5);
                    img_text.setImageResource(R.drawable.guidetext5);
                } else if (imgbottom_icon4.getVisibility() == View.VISIBLE) {
                    imgbottom_icon4.setVisibility(View.INVISIBLE);
                    imgbottom_icon5.setVisibility(View.VISIBLE);
                    img_icon_below.setImageResource(R.drawable.guideicon6);
                    img_text.setImageResource(R.drawable.guidetext6);
                } else if (imgbottom_icon5.getVisibility() == View.VISIBLE) {
                    dismiss();
                }
            }
        });

        setView();
        setCancelable(false);
    }

    /**
     * Unlike the other setup steps, this one sets no gravity, so the window keeps the theme's
     * gravity. It still uses zero offsets and the full screen width in pixels.
     */
    private void setView() {
        view.setAlpha(1);
        setContentView(view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
    }
}
