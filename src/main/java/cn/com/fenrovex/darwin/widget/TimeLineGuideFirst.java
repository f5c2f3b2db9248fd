/*
 * Shows a two-stage guide overlay that cannot be cancelled. A tap anywhere on the content swaps
 * the guide image for a group of icons. Tapping icon2 in that group posts a ShowScene event
 * carrying ChallengeFragment's router name on the default EventBus, then dismisses the dialog. The
 * constructor wires both listeners before setView attaches the content.
 */
package cn.com.fenrovex.darwin.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;

import org.greenrobot.eventbus.EventBus;

public class TimeLineGuideFirst extends Dialog {

    private View view;

    private ImageView imageViewGuide;
    private RelativeLayout lin_guide_icon;
    private ImageView icon2;

    private Context context;

    public TimeLineGuideFirst(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_timelinefirst, null);
        imageViewGuide = (ImageView) view.findViewById(R.id.img_guide);
        lin_guide_icon = (RelativeLayout) view.findViewById(R.id.lin_guide_icon);
        icon2 = (ImageView) view.findViewById(R.id.icon2);
        // The root click acts only while the guide image is visible. After the first swap,
        // background taps do nothing, so icon2 is the only way to close the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageViewGuide.getVisibility() == View.VISIBLE) {
                    imageViewGuide.setVisibility(View.GONE);
                    lin_guide_icon.setVisibility(View.VISIBLE);
                }
            }
        });
        icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before dismiss, so ShowScene subscribers receive it while
                // the dialog is still closing. The constructor is given the router name and true.
                EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(), true));
                dismiss();
            }
        });
        setView();
        setCancelable(false);
    }

    /**
     * Sets the content view, centers the window vertically at zero offsets, and makes it as wide
     * as the screen in pixels.
     */
    private void setView() {

        view.setAlpha(1);
        setContentView(view);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);

    }
}
