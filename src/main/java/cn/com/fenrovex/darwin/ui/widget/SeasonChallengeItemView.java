/*
 * Card view for one challenge. init inflates the layout, binds views through ButterKnife and sets
 * label spacing. setData then fills the card from a Challenge and its Stage, choosing the image,
 * lock overlay, title and praise counts. A click on the container, honoured only while the card is
 * not locked, calls the scene-change listener, caches the challenge as JSON through UserDAO, and
 * posts a ShowScene event with a detail URL. setData should run before a click, because the click
 * reads challenge and challengeId, which setData sets.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SeasonChallengeItemView extends FrameLayout {
    @InjectView(R.id.view_challenge_item_img)
    ImageView challengeImageView;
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
    ViewGroup descContainer;
    @InjectView(R.id.img_container)
    ViewGroup imgContainer;
    @InjectView(R.id.view_challenge_item_stage_name)
    LetterSpacingTextView stageNameView;
    @InjectView(R.id.container)
    View container;
    @InjectView(R.id.season_challenge_marker)
    View markerView;
    @InjectView(R.id.rel_challenge_time)
    RelativeLayout rel_challenge_time;

    /**
     * Copied from the challenge in setData and used only to build the detail URL on click.
     */
    private int challengeId;
    private Challenge challenge;
    private int dataSize;
    private int total;
    private UserDAO userDAO;
    /**
     * Starts true; only the locked branch of setData changes it, setting it to false.
     */
    private boolean clickable = true;

    public SeasonChallengeItemView(Context context) {
        super(context);
        init();

    }

    public SeasonChallengeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public SeasonChallengeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this. The layout is inflated into this view before inject so the
     * bound fields exist before setLetterSpacing uses them.
     */
    private void init() {
        userDAO = new UserDAO(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_season_challenge_item, this);
        ButterKnife.inject(this, view);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int containerWidth = dm.widthPixels - 60;
        int imageHeight = (int) Math.round(dm.heightPixels * 0.47); // challenge_layout 占屏幕47%

        challengeDescView.setLetterSpacing(3);
        conditionView.setLetterSpacing(2);
        conditionView.setText("完成条件");
        challengePraiseView.setLetterSpacing(1);
        challengeTeacherPraiseView.setLetterSpacing(1);
    }


    @OnClick(R.id.container)
    public void onImageClick(View v) {
        if (clickable) {
            if (null != onSceneChangeListener) {
                onSceneChangeListener.onChange();
            }
            // The cache is written before the event is posted, so it already holds this challenge
            // when the event goes out.
            userDAO.saveKey("challengeDetailCache", new Gson().toJson(challenge));    // 保存挑战数据到表中
            // The base is read from UserDAO under a key equal to the url_head string; for
            // challengeId 42 the result is base +
            // "index_challenge.html#detail-native/42?from=challengeList".
            String url = userDAO.readKey(getContext().getString(R.string.url_head)) + "index_challenge.html#detail-native/" + challengeId + "?from=challengeList";
            EventBus.getDefault().post(new ShowScene(url));
        }
    }

    private OnSceneChangeListener onSceneChangeListener;

    public void setOnSceneChangeListener(OnSceneChangeListener onSceneChangeListener) {
        this.onSceneChangeListener = onSceneChangeListener;
    }

    public interface OnSceneChangeListener {
        void onChange();
    }

    /**
     * The caller's lock flag is used as given except for special challenges, where
     * canChallengeFlag replaces it.
     */
    public void setData(final Challenge challenge, boolean challenge_is_lock, Stage stage) {
        int challengeWidth;
        Log.e("system", "setData:" + challenge.challengeId);

        this.challenge = challenge;

        // 设置标题
        stageNameView.setText(stage.title);
        // The stage id is turned into a string to pick the background colour through ColorUtils.
        container.setBackgroundColor(ColorUtils.getStageColor(stage.stageId + ""));
        //如果是非special的限时挑战
        if (!stage.isSpecial && stage.isSeason) {
            stageNameView.setText("限时挑战");
            rel_challenge_time.setVisibility(View.VISIBLE);

        }
        // This writes 0 into the caller's Challenge object, not a local copy.
        if (challenge.difficultyLevel == null) {
            challenge.difficultyLevel = 0;
        }
        // canChallengeFlag 0 locks the challenge; any other value unlocks it, even if the caller
        // passed true.
        if (challenge.isSpecial) {  //判断隐藏的挑战是否锁 true：锁 false：不锁
            if (challenge.canChallengeFlag == 0) {
                challenge_is_lock = true;
            } else {
                challenge_is_lock = false;
            }
        }
        challengeId = challenge.challengeId;
        // 展示详细
        if (challenge != null) {
            String imageUrl = challenge.imageUrl;
            // A cleared challenge (status 1) shows its photo and the overlay; if photoUrl is null
            // or only blanks, the check below falls back to imageUrl.
            if (challenge.challengeStatus != null && challenge.challengeStatus == 1) {
                imageUrl = challenge.photoUrl;
                challengeCleardView.setVisibility(View.VISIBLE);
            }
            if (imageUrl == null || imageUrl.trim().length() == 0) {
                imageUrl = challenge.imageUrl;
            }
            // 挑战锁
            if (challenge_is_lock) {
                // When locked, the overlay shows the lock image and the condition row is hidden
                // but keeps its space (INVISIBLE). Clicks stop doing anything.
                challengeCleardView.setVisibility(View.VISIBLE);
                challengeCleardImageView.setImageResource(R.drawable.challenge_locked);
                condition_layout.setVisibility(View.INVISIBLE);
                clickable = false;
                if (challenge.isSpecial) {  //如果是隐藏的挑战 完成条件换行+展示隐藏条件
                    special_line.setVisibility(View.VISIBLE);
                    special_text.setVisibility(View.VISIBLE);
                    special_text.setText(challenge.specialFinalClassical);
                }
            }
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Requested size is 1.5 times the display area; on a 1080x1920 screen that is
            // (1080-60)*1.5 = 1530 wide and 1920*1.5*0.35 = 1008 high.
            challengeWidth = (int) Math.round((dm.widthPixels - 60) * 1.5);
            int challengeHeight = (int) Math.round(dm.heightPixels * 1.5 * 0.35);

            imageUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight1(getContext(), imageUrl, challengeWidth, challengeHeight);

            // The placeholder shows until Glide finishes loading the formatted URL.
            Glide.with(getContext()).load(imageUrl)
            .placeholder(R.drawable.challenge_plachholder)
                  .into(challengeImageView);

            // Season and special challenges show a "start~end" time range and their name; others
            // hide that view with GONE and show the title.
            if (challenge.isSeason || challenge.isSpecial) {
                challengeNoView.setVisibility(View.VISIBLE);
                challengeNoView.setText(challenge.showStartTime + "~" + challenge.showEndTime);
                challengeDescView.setText(challenge.name);
            } else {
                challengeNoView.setVisibility(View.GONE);
                challengeDescView.setText(challenge.title);

            }
            challengePraiseView.setText(" x" + challenge.clearConditionUser);
            // The teacher count is hidden when null or 0; otherwise, for example 3, it reads "
            // x3".
            if (challenge.clearConditionTeacher == null || challenge.clearConditionTeacher == 0) {
                challengeTeacherPraiseView.setVisibility(View.GONE);
            } else {
                challengeTeacherPraiseView.setText(" x" + challenge.clearConditionTeacher);
            }
        }
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }
}
