/*
 * Shows a full-width, non-cancelable dialog as a second guide step. Building it already writes two
 * flags to UserDAO, so they are saved even if the dialog is never shown. One image just closes the
 * dialog. The other passes the hosting activity to ChallengeUtil.checkNextScene and then closes
 * it.
 */
package cn.com.fenrovex.darwin.widget;

import android.app.Activity;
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

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.utils.ChallengeUtil;

public class ChallengeGuideSecond extends Dialog {
    private ImageView img_tochallenge,img_totimeLine;
    private View view;
    private Context context;
    UserDAO userDAO;

    public ChallengeGuideSecond(@NonNull final Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        userDAO = new UserDAO(context);
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_challenge_guide_second, null);
        img_tochallenge = (ImageView) view.findViewById(R.id.img_tochallenge);
        img_totimeLine = (ImageView) view.findViewById(R.id.img_totimeLine);
        // Mark this guide as shown and queue the timeline guide
        userDAO.saveKey("ChallengeGuideSecondShow","true");
        userDAO.saveKey("ShouldShowTimelineGuide", "true");
        img_tochallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        img_totimeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context given to the constructor must be an Activity, because of this cast;
                // any other Context type throws ClassCastException on this tap.
                ChallengeUtil.checkNextScene(userDAO, (Activity)context);
                dismiss();
            }
        });

        setView();
        setCancelable(false);
    }


    /**
     * Sets the content first, so the window holds the view before its attributes change. The
     * window is then centred vertically with zero offsets and made as wide as the screen in
     * pixels.
     */
    private void setView() {
        view.setAlpha(1f);
        setContentView(view);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
    }
}
