/*
 * Shows one challenge card inside a stage. init binds the inflated layout through ButterKnife,
 * setData fills it from a Challenge and its Stage, and a click on the container opens the
 * challenge detail. setData decides whether the card is locked, which image and overlay to show,
 * and whether the next-level hint appears. It also stores the challenge and id that onImageClick
 * later serialises and puts into the detail URL. Clicks post a ShowScene event on the default
 * EventBus after notifying an optional OnSceneChangeListener, so setData must run before the card
 * can be clicked.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Challenge;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Stage;
import cn.com.fenrovex.darwin.utils.ColorUtils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.widget.LetterSpacingTextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class ChallengeItemView2 extends FrameLayout {

    /**
     * Called on each accepted click, before the detail event is posted.
     */
    public interface OnSceneChangeListener {
        void onChange();
    }

    @InjectView(R.id.container) View container;
    @InjectView(R.id.view_challenge_item_img) ImageView challengeImageView;
    @InjectView(R.id.view_challenge_item_cleard) View challengeCleardView;
    @InjectView(R.id.view_challenge_item_cleard_img) ImageView challengeCleardImageView;
    @InjectView(R.id.special_line) View special_line;
    @InjectView(R.id.special_text) TextView special_text;
    @InjectView(R.id.view_challenge_item_no) LetterSpacingTextView         challengeNoView;
    @InjectView(R.id.challenge_condition) LetterSpacingTextView         conditionView;
    @InjectView(R.id.condition_layout) LinearLayout condition_layout;
    @InjectView(R.id.view_challenge_item_desc) LetterSpacingTextView         challengeDescView;
    @InjectView(R.id.view_challenge_item_praise) LetterSpacingTextView         challengePraiseView;
    @InjectView(R.id.view_challenge_item_praise_teacher) LetterSpacingTextView         challengeTeacherPraiseView;
    @InjectView(R.id.desc_container) LinearLayout descContainer;
    @InjectView(R.id.img_container) RelativeLayout imgContainer;
    @InjectView(R.id.view_challenge_star) StarView starView;
    @InjectView(R.id.view_challenge_item_stage_name) LetterSpacingTextView stageNameView;

    @InjectView(R.id.challenge_item_go_challenge_container)
    View goChallengeContainerView;

    @InjectView(R.id.challenge_item_next_level)
    TextView nextLevelView;

    private int challengeId;//传递详情页用

    private UserDAO userDAO;

    private Challenge challenge;//传递详情页用
    /**
     * False while the card is locked. setData sets it back to true on each call, and onImageClick
     * ignores clicks while it is false.
     */
    private boolean clickable = true;
    /**
     * The overlay image taken from the layout, kept so that setData can put it back after a locked
     * card has replaced it with the lock drawable.
     */
    private Drawable cleardDrawable;


    /**
     * Optional; when it stays null, clicks still open the detail.
     */
    private OnSceneChangeListener onSceneChangeListener;

    public ChallengeItemView2(Context context) {
        super(context);
        init();
    }

    public ChallengeItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChallengeItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with this as root attaches the layout as a child of this FrameLayout, and inject
     * then binds the fields. The drawable must be read after inject, because
     * challengeCleardImageView is null until then.
     */
    private void init() {
        userDAO = new UserDAO(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_challenge_item2, this);
        ButterKnife.inject(this, view);
        cleardDrawable = challengeCleardImageView.getDrawable();
        int pad = 60;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = Math.round(metrics.widthPixels - pad);
        int heightPixels = (int) Math.round(metrics.heightPixels * 0.45);
        challengeDescView.setLetterSpacing(3);
        conditionView.setLetterSpacing(2);
        conditionView.setText("完成条件");
        challengePraiseView.setLetterSpacing(1);
        challengeTeacherPraiseView.setLetterSpacing(1);

    }

    /**
     * Example: the stored URL head followed by challengeId 42 gives
     * ...index_challenge.html#detail-native/42?from=challengeList. The challenge is cached as JSON
     * under challengeDetailCache before the event is posted.
     */
    @OnClick(R.id.container)
    public void onImageClick(View v) {
        if (clickable) {
            if (this.onSceneChangeListener != null) {
                this.onSceneChangeListener.onChange();
            }

            userDAO.saveKey("challengeDetailCache", new Gson().toJson(challenge));
            String url = userDAO.readKey(getContext().getString(R.string.url_head))
                    + "index_challenge.html#detail-native/"
                    + challengeId
                    + "?from=challengeList";

            EventBus.getDefault().post(new ShowScene(url));
        }
    }


    public void setOnSceneChangeListener(OnSceneChangeListener onSceneChangeListener) {
        this.onSceneChangeListener = onSceneChangeListener;
    }

    /**
     * challenge and stage must both be non-null, because both are read before any check. clickable,
     * the overlay and the special texts are reset on every call before the challenge's state is
     * applied.
     */
    public void setData(Challenge challenge, boolean locked, Stage stage) {
        Log.e("system", "setData:"+challenge.challengeId);
        this.challenge = challenge;
        stageNameView.setText(stage.title);
        // The stage id is turned into a string for ColorUtils, so stage 3 is looked up as "3".
        container.setBackgroundColor(ColorUtils.getStageColor(stage.stageId + ""));



        // remainingClears is the number of clears still needed. For example, clearChallenge 5 and
        // clearChallenges 3 give remainingClears 2, and the hint shows 3 and 5. A remainingClears
        // of zero or less hides the hint.
        int remainingClears = stage.clearChallenge - stage.clearChallenges;
        if(remainingClears <= 0){
            nextLevelView.setVisibility(GONE);
        }else {
            nextLevelView.setVisibility(VISIBLE);
            // Stage 6 uses its own string resource. Both resources take clearChallenges and then
            // clearChallenge as arguments.
            if(stage.stageId == 6){
                nextLevelView.setText(getContext().getString(R.string.timeline_next_level_for_red_level, stage.clearChallenges+"", stage.clearChallenge+""));
            }else{
                nextLevelView.setText(getContext().getString(R.string.timeline_next_level, stage.clearChallenges+"", stage.clearChallenge+""));
            }
        }

        // A null difficulty is written back into the passed Challenge as 0, so the caller's object
        // changes and the star view receives zero.
        if(challenge.difficultyLevel == null)
            challenge.difficultyLevel = 0;
        starView.setStarColor(Color.WHITE, 15, 5, challenge.difficultyLevel);

        // For special challenges the locked argument is overridden: canChallengeFlag 0 locks the
        // card and any other value unlocks it. For non-special challenges the caller's value
        // stands.
        if(challenge.isSpecial&&challenge.canChallengeFlag==0){
            locked = true;
        }
        else if(challenge.isSpecial){
            locked = false;
        }

        this.challengeId = challenge.challengeId;

        if(challenge != null){
            String url = challenge.imageUrl;

            // The overlay, its image and the special texts are reset first, so a view filled
            // earlier with a cleared or locked challenge shows none of that state now.
            challengeCleardView.setVisibility(View.GONE);
            challengeCleardImageView.setImageDrawable(cleardDrawable);
            special_line.setVisibility(View.GONE);
            special_text.setVisibility(View.GONE);
            clickable = true;

            // Status 1 shows the user's photo under the cleared overlay. A null or blank photoUrl
            // falls back to imageUrl below, and the overlay stays visible.
            if (challenge.challengeStatus != null && challenge.challengeStatus == 1) {
                url = challenge.photoUrl;
                challengeCleardView.setVisibility(View.VISIBLE);
            }

            if (url == null || url.trim().length() == 0){
                url = challenge.imageUrl;
            }

            // The lock hides the next-level hint even when remainingClears above made it visible.
            if (locked) {
                // A locked card reuses the cleared overlay with the lock image, so a card that is
                // both cleared and locked shows only the lock.
                challengeCleardView.setVisibility(View.VISIBLE);
                challengeCleardImageView.setImageResource(R.drawable.challenge_locked);
                clickable = false;
                if(challenge.isSpecial){
                    special_line.setVisibility(View.VISIBLE);
                    special_text.setVisibility(View.VISIBLE);
                    special_text.setText(challenge.specialFinalClassical);
                }
                nextLevelView.setVisibility(GONE);
            }

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The load size is 1.5 times the screen width less 60, by 1.5 times 35% of the screen
            // height. On a 1080 by 1920 screen that gives (1080 - 60) * 1.5 = 1530 by 1920 * 1.5 *
            // 0.35 = 1008.
            int widthPixels = (int)Math.round((metrics.widthPixels - 60) * 1.5);
            int heightPixels = (int)Math.round(metrics.heightPixels * 1.5 * 0.35);
            url = PhotoUrlFormatUtil.photoUrlFormatWidthHeight1(getContext(), url, widthPixels, heightPixels);

            // The placeholder shows until Glide finishes loading the formatted URL into the image
            // view.
            Glide.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.challenge_plachholder)
                    .into(challengeImageView);

            challengeNoView.setVisibility(View.GONE);

            starView.setVisibility(View.VISIBLE);

            challengeDescView.setText(challenge.title);
            // The user count is always shown, prefixed with a space and x, for example " x3".
            challengePraiseView.setText(" x" + challenge.clearConditionUser);
            // The teacher count is hidden when null or 0. The else branch makes it visible again.
            if (challenge.clearConditionTeacher == null || challenge.clearConditionTeacher == 0) {
                challengeTeacherPraiseView.setVisibility(View.GONE);
            } else {
                challengeTeacherPraiseView.setVisibility(View.VISIBLE);
                challengeTeacherPraiseView.setText(" x" + challenge.clearConditionTeacher);
            }

        }

    }

}
