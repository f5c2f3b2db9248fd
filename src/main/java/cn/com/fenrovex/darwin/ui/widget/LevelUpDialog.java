package cn.com.fenrovex.darwin.ui.widget;

import android.app.Activity;

/**
 * Plays the level-up animation for as long as ChallengeAnimationController's stage transition
 * (DURATION_LEVEL_TRANSITION), then tells its AnimationListener.
 */
public class LevelUpDialog extends ChallengeClearDialog {

    public LevelUpDialog(Activity activity) {
        super(activity, "晋级成功", 3500);
    }
}
