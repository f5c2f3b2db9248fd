/*
 * Renders one challenge card: image, lock or cleared overlay, difficulty stars or a numbered
 * label, description and the required praise counts. Construction inflates the layout into this
 * frame, binds the fields and sizes the image area; setData then fills everything from a Challenge
 * and decides whether the card is locked. Tapping the image of an unlocked card notifies the
 * optional OnSceneChangeListener, caches the challenge as JSON in UserDAO and posts a ShowScene
 * event with a detail-page URL built from the challenge id.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.widget.LetterSpacingTextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class ChallengeItemView extends FrameLayout {

    /**
     * Copied from the challenge in setData and appended to the detail URL on tap.
     */
    private int challengeId;
    @InjectView(R.id.view_challenge_item_img)
    ImageView challengeImageView;

    @InjectView(R.id.view_challenge_star)
    StarView starView;

    @InjectView(R.id.view_challenge_item_cleard)
    View challengeCleardView;
    @InjectView(R.id.view_challenge_item_cleard_img)
    ImageView challengeCleardImageView;
    @InjectView(R.id.special_line)
    View special_line;
    @InjectView(R.id.special_text)
    TextView special_text;

    @InjectView(R.id.view_challenge_item_no)
    LetterSpacingTextView challengeNoView;

    @InjectView(R.id.challenge_condition)
    LetterSpacingTextView conditionView;
    @InjectView(R.id.condition_layout)
    LinearLayout condition_layout;

    @InjectView(R.id.view_challenge_item_desc)
    LetterSpacingTextView challengeDescView;

    @InjectView(R.id.view_challenge_item_praise)
    LetterSpacingTextView challengePraiseView;

    @InjectView(R.id.view_challenge_item_praise_teacher)
    LetterSpacingTextView challengeTeacherPraiseView;

    @InjectView(R.id.desc_container)
    LinearLayout descContainer;
    @InjectView(R.id.img_container)
    RelativeLayout imgContainer;

    private UserDAO userDAO;
    private Challenge challenge;

    private OnSceneChangeListener onSceneChangeListener;
    /**
     * Set to false when setData locks the card and never set back to true in this class, so a
     * reused view stays unclickable.
     */
    private boolean clickable = true;

    public ChallengeItemView(Context context) {
        super(context);
        init();
    }

    public ChallengeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChallengeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout is inflated with this as root, so injection has to follow it; the image area is
     * 35% of screen height, e.g. 672 px on a 1920 px tall screen.
     */
    private void init() {
        userDAO = new UserDAO(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_challenge_item, this);
        ButterKnife.inject(this, view);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = Math.round(dm.widthPixels - 60);
        int height = (int) Math.round(dm.heightPixels * 0.35);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        imgContainer.setLayoutParams(params);

        challengeDescView.setLetterSpacing(3);
        conditionView.setLetterSpacing(2);
        conditionView.setText("完成条件");
        challengePraiseView.setLetterSpacing(1);
        challengeTeacherPraiseView.setLetterSpacing(1);
    }

    /**
     * The listener runs first, and the cache is written before the event is posted; with head H
     * and id 12 the URL is H + index_challenge.html#detail-native/12?from=challengeList.
     */
    @OnClick(R.id.view_challenge_item_img)
    public void onImageClick(View view) {
        if (clickable) {
            if (onSceneChangeListener != null) {
                onSceneChangeListener.onChange();
            }

            userDAO.saveKey("challengeDetailCache", new Gson().toJson(challenge));
            String url = userDAO.readKey(getContext().getString(R.string.url_head)) + "index_challenge.html#detail-native/" + challengeId + "?from=challengeList";
            EventBus.getDefault().post(new ShowScene(url));
        }
    }

    public void setOnSceneChangeListener(OnSceneChangeListener onSceneChangeListener) {
        this.onSceneChangeListener = onSceneChangeListener;
    }

    /**
     * canClear true means the card is drawn locked: overlay with the lock drawable, conditions
     * hidden and taps disabled.
     */
    public void setData(Challenge challenge, boolean canClear) {
        this.challenge = challenge;
        // A missing difficulty is written back as 0 so the star view gets a number; this changes
        // the caller's Challenge object.
        if (challenge.difficultyLevel == null){
            challenge.difficultyLevel = 0;
        }
        starView.setStarColor(getContext().getResources().getColor(android.R.color.darker_gray), 15, 5, challenge.difficultyLevel);

        //特殊任务
        //如果是特殊任务，按canChallengeFlag是否为0判断可不可以被课程解锁
        if (challenge.isSpecial){
            // For special challenges the caller's canClear is overridden: flag 0 forces the locked
            // state, and any other flag clears it.
            if (challenge.canChallengeFlag == 0){//不可课程解锁，直接加锁
                canClear = true;
            }else{//可被课程解锁则if系列判断
                canClear =false;
            }
        }

        challengeId = challenge.challengeId;
        if (challenge != null) {

            int status = R.drawable.challenge_locked;
            String url = challenge.imageUrl;
            // A cleared challenge (status 1) shows the user's photo with the cleared overlay; a
            // blank photo URL falls back to the challenge image.
            if (challenge.challengeStatus != null && challenge.challengeStatus == 1) {
                url = challenge.photoUrl;
                challengeCleardView.setVisibility(View.VISIBLE);
            }

            if (url == null || url.trim().length() == 0) {
                url = challenge.imageUrl;
            }
            if (canClear) {
                challengeCleardView.setVisibility(View.VISIBLE);
                // status holds the lock drawable in every case, since nothing reassigns it after
                // its declaration.
                challengeCleardImageView.setImageResource(status);
                condition_layout.setVisibility(INVISIBLE);
                clickable = false;
                //如果是特殊任务，加锁后也要在描述上面显示特殊任务说明
                if (challenge.isSpecial){
                    special_line.setVisibility(VISIBLE);
                    special_text.setVisibility(VISIBLE);
                    special_text.setText(challenge.specialFinalClassical);
                }
            }

            //图片使用压缩图
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The image is requested at 1.5 times its on-screen size: on a 1080 by 1920 screen
            // that is (1080 - 60) x 1.5 = 1530 wide and 1920 x 1.5 x 0.35 = 1008 high.
            int width = (int) Math.round((dm.widthPixels - 60) * 1.5);
            int height = (int) Math.round(dm.heightPixels * 1.5 * 0.35);
            url = PhotoUrlFormatUtil.photoUrlFormatWidthHeight1(getContext(), url, width, height);
            Glide.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.challenge_plachholder)
                    .into(challengeImageView);

            // Season and special challenges show their number label and name instead of stars and
            // the title.
            if (challenge.isSeason || challenge.isSpecial) {
                challengeNoView.setVisibility(VISIBLE);
                challengeNoView.setText(challenge.challengeNoName);
                starView.setVisibility(GONE);
                challengeDescView.setText(challenge.name);
            } else {
                challengeNoView.setVisibility(GONE);
                starView.setVisibility(VISIBLE);
                challengeDescView.setText(challenge.title);

            }

            challengePraiseView.setText(" x" + challenge.clearConditionUser);
            // The teacher count is hidden when it is absent or zero; otherwise its text is set.
            if (challenge.clearConditionTeacher == null || challenge.clearConditionTeacher == 0) {
                challengeTeacherPraiseView.setVisibility(GONE);
            } else {
                challengeTeacherPraiseView.setText(" x" + challenge.clearConditionTeacher);
            }
        }
    }

    /**
     * Called just before a tap on an unlocked card opens the detail scene.
     */
    public interface OnSceneChangeListener {
        void onChange();
    }
}
