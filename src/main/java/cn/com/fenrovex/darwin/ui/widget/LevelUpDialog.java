package cn.com.fenrovex.darwin.ui.widget;

import android.app.Activity;

import cn.com.fenrovex.darwin.utils.ChallengeAnimationController;

/**
 * Plays the level-up animation for as long as ChallengeAnimationController's stage transition
 * (DURATION_LEVEL_TRANSITION), then tells its AnimationListener.
 */
public class LevelUpDialog extends ChallengeClearDialog {

    public LevelUpDialog(Activity activity) {
        super(activity, "晋级成功", ChallengeAnimationController.DURATION_LEVEL_TRANSITION);
    }
}
