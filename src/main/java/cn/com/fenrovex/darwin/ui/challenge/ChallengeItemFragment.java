/*
 * Shows one stage's challenges as a swipeable carousel with an indicator, top and bottom color
 * views and a progress tip. onCreate reads the stage, the user's status, the lock flag and counts
 * from the arguments; onViewCreated styles the views by stage kind (special, season or common),
 * fills the tip, builds the pager and registers a local broadcast receiver that onDestroyView
 * unregisters. The pager repeats the challenge list so it can scroll both ways from its middle.
 * Broadcasts naming this stage move the pager to a column within the current cycle.
 */
package cn.com.fenrovex.darwin.ui.challenge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.RowEvent;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Challenge;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Stage;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.UserStatus;
import cn.com.fenrovex.darwin.ui.BaseFragment;
import cn.com.fenrovex.darwin.ui.challenge.transformer.CommonChallengeTransformer;
import cn.com.fenrovex.darwin.ui.challenge.transformer.ScalePageTransformer;
import cn.com.fenrovex.darwin.ui.widget.ChallengeItemView2;
import cn.com.fenrovex.darwin.ui.widget.SeasonChallengeItemView;
import cn.com.fenrovex.darwin.ui.widget.SpecialChallengeItemView;
import cn.com.fenrovex.darwin.utils.ColorUtils;
import cn.com.fenrovex.darwin.utils.Rom;
import cn.com.fenrovex.darwin.widget.CircleIndicator;
import cn.com.fenrovex.darwin.widget.ViewPager;

import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;

public class ChallengeItemFragment extends BaseFragment {

    /**
     * Argument keys read in onCreate; the caller must supply the stage and user status
     * parcelables, while missing booleans and ints read as false and 0.
     */
    public static final String EXTRA_USER_STATUS = "extra_user_status";
    public static final String EXTRA_STAGE = "extra_stage";
    public static final String EXTRA_LOCKED = "extra_locked";
    public static final String EXTRA_SHOW_SESON_ENTRANCE = "extra_show_season_entrance";
    public static final String EXTRA_TOTAL = "extra_total";
    public static final String EXTRA_DATA_SIZE = "extra_datasize";
    /**
     * Whether the stage is shown locked; forced to false for season stages in onCreate and passed
     * to every item view.
     */
    private boolean isLocked;

    @InjectView(R.id.challenge_item_viewpager)
    ViewPager challengeItemViewpager;

    @InjectView(R.id.challenge_item_stage_tip)
    View stageTipView;

    @InjectView(R.id.circlePageIndicatorView)
    CircleIndicator circleIndicator;

    @InjectView(R.id.bottom_color_indicator)
    View bottomColorIndicatorView;

    @InjectView(R.id.top_color_indicator)
    View topColorIndicatorView;

    @InjectView(R.id.challenge_item_level_tip)
    TextView nextLevelTipView;

    private UserStatus userStatus;
    public Stage stage;
    private String position;
    private boolean showSeasonEntrance;
    private int total;
    private int dataSize;

    /**
     * Action the receiver listens for on the LocalBroadcastManager; senders put "stageId" and
     * "column" ints in the intent.
     */
    public static final String COLUMN_ACTION = "com.canon.action.column";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // Bundle holding EXTRA_STAGE, otherwise this or the isSeason check throws.
        userStatus = getArguments().getParcelable(EXTRA_USER_STATUS);
        stage = getArguments().getParcelable(EXTRA_STAGE);
        isLocked = getArguments().getBoolean(EXTRA_LOCKED);
        // Season stages are never locked, whatever the caller passed.
        if (stage.isSeason)
            isLocked = false;
        position = getArguments().getString("position");
        showSeasonEntrance = getArguments().getBoolean(EXTRA_SHOW_SESON_ENTRANCE);
        total = getArguments().getInt(EXTRA_TOTAL);
        dataSize = getArguments().getInt(EXTRA_DATA_SIZE);
    }

    @OnClick(R.id.challenge_item_stage_tip)
    public void onChallengeEntranceClicked(View view) {
        // Posts a RowEvent built from zeros, this fragment's dataSize and the constant 7;
        // subscribers decide what it opens.
        EventBus.getDefault().post(new RowEvent(0, 0, dataSize, 7));
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_challenge_item;
    }

    /**
     * Comma-joined list checked with String.contains, so it is a substring test rather than an
     * exact match per entry.
     */
    private static final String PROBLEM_EMUI_VERSIONS = "EmotionUI_5.0.1,EmotionUI_5.1";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the pager sits directly in a LinearLayout; its right margin is changed
        // below and the params are written back to the pager.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) challengeItemViewpager.getLayoutParams();

        // These EMUI versions get a plain scale transformer instead of the default one
        ViewPager.PageTransformer transformer;
        if (PROBLEM_EMUI_VERSIONS.contains(Rom.getVersion())) {
            transformer = new ScalePageTransformer(0.9F, 0.1F);
        } else {
            transformer = new CommonChallengeTransformer(getActivity(), 45, !stage.isSeason && !stage.isSpecial);
        }

        // Right margin in pixels: 40dp, or 10dp when the stage has exactly one challenge; at
        // density 2.0 that is 80 or 20 px.
        int margin = (int) (40 * getResources().getDisplayMetrics().density);
        if (null != stage.challengeList && 1 == stage.challengeList.size())
            margin = (int) (10 * getResources().getDisplayMetrics().density);
        // All three branches set the same margin and differ in tip visibility and color source;
        // Color.parseColor throws IllegalArgumentException if colorDeep is not a valid color
        // string.
        if (stage.isSpecial) {
            stageTipView.setVisibility(View.GONE);
            params.rightMargin = margin;
            bottomColorIndicatorView.setBackgroundColor(Color.parseColor(stage.colorDeep));
            topColorIndicatorView.setBackgroundColor(Color.parseColor(stage.colorDeep));
        } else if (stage.isSeason) {
            stageTipView.setVisibility(View.GONE);
            params.rightMargin = margin;
            bottomColorIndicatorView.setBackgroundColor(ColorUtils.getStageColor(stage.stageId + ""));
            topColorIndicatorView.setBackgroundColor(ColorUtils.getStageColor(stage.stageId + ""));
        } else {
            // Common stages hide the tip with INVISIBLE, not GONE, so its space stays in the
            // layout.
            stageTipView.setVisibility(showSeasonEntrance ? View.VISIBLE : View.INVISIBLE);
            params.rightMargin = margin;
            bottomColorIndicatorView.setBackgroundColor(ColorUtils.getStageColor(stage.stageId + ""));
            topColorIndicatorView.setBackgroundColor(ColorUtils.getStageColor(stage.stageId + ""));
        }

        challengeItemViewpager.setLayoutParams(params);

        // Hidden by default and shown below only for common stages, so special and season stages
        // never show it.
        nextLevelTipView.setVisibility(View.INVISIBLE);

        if (!isLocked) {
            if (stage.isSpecial || stage.isSeason) {
            } else {
                nextLevelTipView.setVisibility(View.VISIBLE);
                // A stage before the user's current one reads as cleared; a later unlocked stage
                // makes the view visible but sets no text, leaving whatever the layout holds.
                if (stage.stageId < userStatus.stageId) {
                    nextLevelTipView.setText(getString(R.string.challenge_level_cleard));
                } else if (userStatus.stageId.equals(stage.stageId)) {
                    // Remaining count is clearChallenge minus clearChallenges; stage 6 uses the
                    // red tip text, and once nothing remains on stage 6 the cleared variant
                    // replaces it.
                    int tipRes = R.string.challenge_common_level_tip;
                    if (6 == userStatus.stageId)
                        tipRes = R.string.challenge_red_level_tip;


                    if (6 == userStatus.stageId && ((stage.clearChallenge - stage.clearChallenges) <= 0)) {
                        String tip = getString(R.string.challenge_red_level_cleared_tip);
                        nextLevelTipView.setText(tip);
                    } else {
                        String number = String.valueOf(stage.clearChallenge - stage.clearChallenges);
                        String tip = getString(tipRes, number);
                        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
                        ForegroundColorSpan fgs = new ForegroundColorSpan(ColorUtils.getStageColor(userStatus.stageId + ""));
                        StyleSpan ss = new StyleSpan(Typeface.BOLD);
                        // Colors and bolds the number, starting at index 2 and spanning its length
                        // plus one: with clearChallenge 5 and clearChallenges 2 the number is "3"
                        // and the span covers indices 2 to 4, end exclusive. The formatted text
                        // must be long enough or setSpan throws.
                        builder.setSpan(fgs, 2, 2 + number.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        builder.setSpan(ss, 2, 2 + number.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        nextLevelTipView.setText(builder);
                    }
                }
            }
        } else {
            if (stage.isSpecial || stage.isSeason) {

            } else {
                nextLevelTipView.setVisibility(View.VISIBLE);
                nextLevelTipView.setText(getString(R.string.challenge_common_locked_level_tip));
            }
        }

        initChallengeItemViewpager(transformer);

        // Registered on each view creation and balanced by the unregister in onDestroyView, so a
        // recreated view does not leave a second receiver attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(COLUMN_ACTION));
        circleIndicator.setItemCount(stage.challengeList.size());
    }

    private void initChallengeItemViewpager(ViewPager.PageTransformer transformer) {
        challengeItemViewpager.setPageTransformer(true, transformer);
        // Keeps three pages on each side of the current one alive so neighboring cards are ready
        // for the transformer.
        challengeItemViewpager.setOffscreenPageLimit(3);
        challengeItemViewpager.setAdapter(new PagerAdapter() {

            // A single challenge gives one page; otherwise the list is repeated 20 times, so 3
            // challenges give 60 pages.
            @Override
            public int getCount() {
                // Multiple challenges are repeated so the pager can be swiped in a loop
                return null == stage ? 0 : (1 == stage.challengeList.size() ? 1 : stage.challengeList.size() * 20);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SpecialChallengeItemView challengeItemView;
                ChallengeItemView2 challengeItemView2;
                FrameLayout view = null;
                if (stage.challengeList.size() > 0) {
                    // Maps the repeated page position back to a list index: with 3 challenges,
                    // page 31 shows challenge 1.
                    int i = position % stage.challengeList.size();
                    final Challenge data = stage.challengeList.get(i);
                    // Flags are written onto the shared Challenge object, so every repeated page
                    // of the same challenge sees them; a nonzero specialStageId takes precedence
                    // over stage id 7.
                    if (stage.specialStageId != 0) {
                        data.isSpecial = true;
                    } else if (stage.stageId == 7)
                        data.isSeason = true;
                    // The view class follows the stage's own isSeason and isSpecial flags, with
                    // season checked first; only season and special views receive total and
                    // dataSize, after being added to the container.
                    if (stage.isSeason) {
                        SeasonChallengeItemView seasonChallengeItemView = new SeasonChallengeItemView(container.getContext());
                        view = seasonChallengeItemView;
                        data.stageId = stage.stageId;
                        seasonChallengeItemView.setData(data, isLocked, stage);
                        container.addView(view);
                        seasonChallengeItemView.setTotal(total);
                        seasonChallengeItemView.setDataSize(dataSize);
                    } else if (stage.isSpecial) {
                        challengeItemView = new SpecialChallengeItemView(container.getContext());
                        view = challengeItemView;
                        data.stageId = stage.stageId;
                        challengeItemView.setData(data, isLocked, stage);
                        container.addView(view);
                        challengeItemView.setTotal(total);
                        challengeItemView.setDataSize(dataSize);
                    } else {
                        challengeItemView2 = new ChallengeItemView2(container.getContext());
                        view = challengeItemView2;
                        data.stageId = stage.stageId;
                        challengeItemView2.setData(data, isLocked, stage);
                        container.addView(view);
                    }
                }

                return view;
            }
        });
        // Starts in the middle of the repeated range so both directions can scroll: with 3
        // challenges, page 30 is challenge 0 with 30 pages on either side.
        if (1 == stage.challengeList.size())
            challengeItemViewpager.setCurrentItem(1);
        else
            challengeItemViewpager.setCurrentItem(stage.challengeList.size() * 10);

        // Returning false leaves every touch for the pager itself to handle.
        challengeItemViewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        challengeItemViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            static final int DIRECTION_LEFT = 1;
            static final int DIRECTION_RIGHT = 2;
            private float lastOffset;
            private int direction;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (lastOffset > position) {
                    direction = DIRECTION_LEFT;
                } else {
                    direction = DIRECTION_RIGHT;
                }
                lastOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the repeated position into the real index for the indicator.
                circleIndicator.setSelectedItem(position % stage.challengeList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Moves the pager to a column of the current cycle when a COLUMN_ACTION broadcast names this
     * stage by stageId or specialStageId; missing extras read as 0.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int stageId = intent.getIntExtra("stageId", 0);
            int next = intent.getIntExtra("column", 0);


            if (stageId == stage.stageId || stageId == stage.specialStageId) {
                // Rounds the current page down to the start of its cycle and adds the column: with
                // 3 challenges, current page 31 and column 2, the target is 32. Column 0 gives 30,
                // which is behind 31, so the pager stays.
                int currentItem = challengeItemViewpager.getCurrentItem() - (challengeItemViewpager.getCurrentItem() % stage.challengeList.size());
                next = currentItem + next;
                KLog.e("animation", "========>stageId:" + stage.stageId + ",currentItem:" + challengeItemViewpager.getCurrentItem() + ",next: " + next + ",position:" + position + ",hash:" + ChallengeItemFragment.this.hashCode());
                // Only move forward, never back
                if (next > challengeItemViewpager.getCurrentItem())
                    challengeItemViewpager.setCurrentItem(next);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, matching the registration in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
