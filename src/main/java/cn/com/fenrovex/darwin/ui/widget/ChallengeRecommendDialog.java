/*
 * Shows a recommended challenge as a full-screen dialog holding one ChallengeItemView. onCreate
 * sizes the window to the display and builds the card, unlocked, from the Challenge passed to the
 * constructor. It then adds the card to the container and gives it a 16 dp right margin. The
 * card's scene-change callback and the close button both dismiss the dialog, so opening the detail
 * from the card also closes it.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Challenge;

/**
 * 推荐课题弹窗
 */

public class ChallengeRecommendDialog extends Dialog {

    private Challenge challenge;

    public ChallengeRecommendDialog(Context context, Challenge challenge) {
        super(context, R.style.ChallengeRecommendDialog);
        this.challenge = challenge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_challenge_recommend);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Width and height are set in pixels to the full display after setContentView, so the
        // window fills the screen whatever the theme sets.
        lp.width = this.getContext().getResources().getDisplayMetrics().widthPixels;
        lp.height = this.getContext().getResources().getDisplayMetrics().heightPixels;
        this.getWindow().setAttributes(lp);

        ViewGroup contaienrView = (ViewGroup) this.findViewById(R.id.challenge_recommend_container);
        ChallengeItemView challengeItemView = new ChallengeItemView(getContext());
        challengeItemView.setData(this.challenge, false);
        contaienrView.addView(challengeItemView);
        challengeItemView.setOnSceneChangeListener(new ChallengeItemView.OnSceneChangeListener() {
            @Override
            public void onChange() {
                ChallengeRecommendDialog.this.dismiss();
            }
        });

        // The cast requires the card's first child to carry FrameLayout.LayoutParams. 16 dp is
        // converted with the display density, for example to 32 px at density 2, and
        // setLayoutParams is called again so the new margin takes effect.
        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) challengeItemView.getChildAt(0).getLayoutParams();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        containerLayoutParams.rightMargin = pad;
        challengeItemView.getChildAt(0).setLayoutParams(containerLayoutParams);

        this.findViewById(R.id.challenge_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeRecommendDialog.this.dismiss();
            }
        });

    }
}
