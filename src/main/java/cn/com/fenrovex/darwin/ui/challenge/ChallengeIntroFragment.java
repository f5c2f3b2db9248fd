/*
 * Shows the challenge intro page; tapping start records in UserDAO that the intro was shown and
 * that the challenge guide should come first, then posts an EventBus request for the challenge
 * scene, handing on this fragment's arguments.
 */
package cn.com.fenrovex.darwin.ui.challenge;

import android.view.View;

import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class ChallengeIntroFragment extends BaseFragment {

    public static final String KEY_SHOW_CHALLENGE_INTRO = "key_show_scene_challenge_intro";

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_challenge_intro;
    }

    @OnClick(R.id.challenge_intro_start)
    public void onStartClicked(View view) {
        UserDAO userDAO = new UserDAO(getActivity());
        userDAO.saveKey(KEY_SHOW_CHALLENGE_INTRO, "hasShow");
        userDAO.saveKey("ToShowChallengeGuideFirst", "true");
        ShowScene showScene = new ShowScene(ChallengeFragment.getRouterName(), true);
        // Forwarding the arguments passes the challenge scene whatever Bundle opened the intro,
        // which may be null if none was set.
        showScene.extra = getArguments();
        EventBus.getDefault().post(showScene);
    }

    public static String getRouterName() {
        return ChallengeIntroFragment.class.getSimpleName();
    }
}
