/*
 * Shows a full-width, non-cancelable dialog offering to open one challenge's detail page. Tapping
 * the go button caches the challenge as JSON, builds the detail URL from the stored URL head and
 * posts it as a ShowScene event. Tapping anywhere else on the content only closes the dialog. Both
 * paths call the optional ShowAnimation hook before dismissing.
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
import android.widget.LinearLayout;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Challenge;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class ChallengeGuide extends Dialog {
    private LinearLayout challenge_go_challenge;
    private View view;
    private Context context;
    /**
     * Optional hook set through setShowAnimation after construction; both click handlers skip it
     * when it is null.
     */
    ShowAnimation showAnimation;
    UserDAO userDAO;

    public void setShowAnimation(ShowAnimation showAnimation) {
        this.showAnimation = showAnimation;
    }

    public ChallengeGuide(@NonNull Context context, @StyleRes int themeResId, final Challenge challenge) {
            super(context, themeResId);
            this.context = context;
            userDAO = new UserDAO(context);
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_challenge_guide, null);
            challenge_go_challenge = (LinearLayout) view.findViewById(R.id.challenge_go_challenge);
            challenge_go_challenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved under a fixed key before the event is posted, so the cached challenge
                    // is already stored when the scene change is requested.
                    userDAO.saveKey("challengeDetailCache",new Gson().toJson(challenge));
                    // The head is read using the url_head string resource as the key. Example:
                    // with a stored head of h/ and challengeId 42, the URL is
                    // h/index_challenge.html#detail-native/42?from=challengeList.
                    String url = userDAO.readKey(getContext().getString(R.string.url_head)) + "index_challenge.html#detail-native/" + challenge.challengeId + "?from=challengeList";
                    EventBus.getDefault().post(new ShowScene(url));
                    if (showAnimation != null){
                        showAnimation.showAnimation();
                    }
                    dismiss();
                }
            });

            // The go button handles its own clicks, so this handler only gets taps on the rest of
            // the content.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAnimation != null){
                        showAnimation.showAnimation();
                    }
                    dismiss();
                }
            });

            setView();
            // Back key and outside touches do not close it, so it closes through the click
            // handlers or an explicit dismiss.
            setCancelable(false);
    }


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


    public interface ShowAnimation{
        void showAnimation();
    }
}
