package cn.com.fenrovex.darwin.ui.challenge;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.ShowChallengeGuideEvent;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.RowEvent;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.ChallengeResp;
import cn.com.fenrovex.darwin.modules.service.api.response.MemberStatusResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Challenge;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.SpecialStage;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Stage;
import cn.com.fenrovex.darwin.modules.service.api.response.result.ChallengeResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.MemberStatusResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.BaseFragment;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.utils.ChallengeAnimationController;
import cn.com.fenrovex.darwin.widget.ChallengeGuide;
import cn.com.fenrovex.darwin.widget.ChallengeGuideSecond;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The challenge scene: the user's challenge record on top and one ChallengeItemFragment row per
 * stage (the regular stages, then the special ones). After loading, ChallengeAnimationController
 * plays the clear and level-up animations and moves to a stage by posting RowEvents, which scroll
 * here to the row and tell its ChallengeItemFragment the column.
 */
public class ChallengeFragment extends BaseFragment {

    public static final String EXTRA_DIRECT_STAGE = "ChallengeFragment.EXTRA_DIRECT_STAGE";
    public static final String EXTRA_DIRECT_STAGE_VALUE = "ChallengeFragment.EXTRA_DIRECT_STAGE_VALUE";
    /**
     * Set by the page's showChallengeList when it comes from the timeline with a challenge to show.
     */
    private static final String EXTRA_LOCATE_POSITION = "locatePosition";
    private static final String TAG = ChallengeFragment.class.getSimpleName();

    private UserDAO userDAO;
    private JSONObject userInfo;
    private ChallengeTimelineView timelineView;
    private ScrollView scrollView;
    private LinearLayout rowsLayout;
    private ErrorContainerView errorContainerView;
    private ChallengeResult result;
    private List<Stage> stages = new ArrayList<>();
    private List<Fragment> rowFragments = new ArrayList<>();
    /**
     * The extra of the latest onNewIntent, which replaces the arguments when the scene comes back.
     */
    private Bundle newExtra;
    private boolean hasNewIntent;

    public static String getRouterName() {
        return ChallengeFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_challenge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userDAO = new UserDAO(getActivity());
        try {
            userInfo = new JSONObject(userDAO.readKey("user"));
        } catch (Exception e) {
            Log.e(TAG, "no stored user", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timelineView = (ChallengeTimelineView) view.findViewById(R.id.challenge_timeline_view);
        scrollView = (ScrollView) view.findViewById(R.id.challenge_scroll_view);
        rowsLayout = (LinearLayout) view.findViewById(R.id.challenge_stage_rows);
        // A stage row fills the visible list, so each stage is one page of it.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            fitRows();
                        }
                    });
                }
            }
        });
        errorContainerView = new ErrorContainerView(getActivity()).attachView(scrollView);
        errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
            @Override
            public void onReload() {
                loadData(null);
            }
        });
        EventBus.getDefault().register(this);
        loadData(hasNewIntent ? newExtra : getArguments());
    }

    /**
     * SceneManager hands a reused scene the new event's extra here. While shown, a request to show
     * a stage or a challenge reloads the list and moves to it; otherwise the extra waits for the
     * scene's next view.
     */
    public void onNewIntent(Bundle extra) {
        newExtra = extra;
        hasNewIntent = true;
        if (getView() != null && extra != null && (extra.getBoolean(EXTRA_DIRECT_STAGE) || extra.getBoolean(EXTRA_LOCATE_POSITION))) {
            loadData(extra);
        }
    }

    private void loadData(final Bundle extra) {
        if (userInfo == null) {
            return;
        }
        String userId = userInfo.optString("userId");
        String token = userInfo.optString("accessToken");
        String ticket = userDAO.readKey("ticket");
        String sessionId = userDAO.readKey("sessionId");
        ApiManager.memberStatus(token, userId, TouchTeamLab.getAuthCd("DARWIN_API_0038", userId), userId, ticket, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // After observeOn, so an answer already queued for the main thread dies with the view.
                .compose(this.<MemberStatusResp>bindToLifecycle())
                .subscribe(new BaseSubscriber<MemberStatusResult>() {
                    @Override
                    public void onSuccess(BaseResp<MemberStatusResult> resp) {
                        if (resp.success() && resp.results != null) {
                            timelineView.wrapData(resp.results.userStatus);
                        }
                    }
                });
        ApiManager.challengeList(TouchTeamLab.getAuthCd("DARWIN_API_0011", userId), token, userId, 0, ticket, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // After observeOn, so an answer already queued for the main thread dies with the view.
                .compose(this.<ChallengeResp>bindToLifecycle())
                .subscribe(new BaseSubscriber<ChallengeResult>() {
                    @Override
                    public void onSuccess(BaseResp<ChallengeResult> resp) {
                        if (resp.success() && resp.results != null) {
                            errorContainerView.showContainer();
                            showStages(resp.results);
                            startAnimation(extra);
                        } else {
                            errorContainerView.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        errorContainerView.showError();
                    }
                });
    }

    private void showStages(ChallengeResult result) {
        this.result = result;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : rowFragments) {
            transaction.remove(fragment);
        }
        rowFragments.clear();
        rowsLayout.removeAllViews();
        stages.clear();
        stages.addAll(result.stageList);
        if (result.specialStages != null) {
            for (SpecialStage specialStage : result.specialStages) {
                stages.add(toStage(specialStage));
            }
        }
        boolean hasSeason = false;
        for (Stage stage : stages) {
            hasSeason |= stage.isSeason;
        }
        for (int i = 0; i < stages.size(); i++) {
            Stage stage = stages.get(i);
            boolean common = !stage.isSeason && !stage.isSpecial;
            FrameLayout row = new FrameLayout(getActivity());
            row.setId(View.generateViewId());
            rowsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollView.getHeight()));
            Bundle args = new Bundle();
            args.putParcelable(ChallengeItemFragment.EXTRA_USER_STATUS, result.userStatus);
            args.putParcelable(ChallengeItemFragment.EXTRA_STAGE, stage);
            // Common stages above the user's own are locked.
            args.putBoolean(ChallengeItemFragment.EXTRA_LOCKED, common && stage.stageId > result.userStatus.stageId);
            // The user's own stage points to the season stage, when there is one.
            args.putBoolean(ChallengeItemFragment.EXTRA_SHOW_SESON_ENTRANCE, hasSeason && common && result.userStatus.stageId.equals(stage.stageId));
            args.putInt(ChallengeItemFragment.EXTRA_TOTAL, result.stageList.size());
            args.putInt(ChallengeItemFragment.EXTRA_DATA_SIZE, stages.size());
            args.putString("position", String.valueOf(i));
            ChallengeItemFragment fragment = new ChallengeItemFragment();
            fragment.setArguments(args);
            transaction.add(row.getId(), fragment);
            rowFragments.add(fragment);
        }
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();

        if (result.recommendChallengeList != null && result.recommendChallengeList.size() > 0) {
            Challenge challenge = result.recommendChallengeList.get(0);
            timelineView.setChallenge(String.valueOf(challenge.challengeId), String.valueOf(challenge.canChallengeFlag));
        }
    }

    private void fitRows() {
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            rowsLayout.getChildAt(i).getLayoutParams().height = scrollView.getHeight();
        }
        rowsLayout.requestLayout();
    }

    /**
     * A special stage is shown as a stage row; its id stands in for the stage id, as the
     * animation's RowEvents for it carry that id.
     */
    private Stage toStage(SpecialStage specialStage) {
        Stage stage = new Stage();
        stage.stageId = specialStage.specialStageId;
        stage.specialStageId = specialStage.specialStageId;
        stage.isSpecial = true;
        stage.title = specialStage.title;
        stage.colorDeep = specialStage.colorDeep;
        stage.imageUrlApp = specialStage.imageUrlApp;
        stage.challengeList = specialStage.specialChallenges;
        return stage;
    }

    /**
     * A jump to a stage or challenge only moves there; otherwise the first visit after the intro
     * shows the first challenge guide, whose closing starts the animations.
     */
    private void startAnimation(Bundle extra) {
        boolean directStage = extra != null && extra.getBoolean(EXTRA_DIRECT_STAGE);
        boolean locate = extra != null && extra.getBoolean(EXTRA_LOCATE_POSITION);
        final ChallengeAnimationController controller = ChallengeAnimationController.getInstance(getActivity())
                .init(result, !directStage && !locate);
        Challenge guideChallenge = firstChallengeOfUserStage();
        if (directStage || locate) {
            controller.onlyTransition();
            if (directStage) {
                showStage(extra.getString(EXTRA_DIRECT_STAGE_VALUE));
            }
        } else if ("true".equals(userDAO.readKey("ToShowChallengeGuideFirst")) && guideChallenge != null) {
            userDAO.saveKey("ToShowChallengeGuideFirst", null);
            userDAO.saveKey("ChallengeGuideFirst", "true");
            ChallengeGuide guide = new ChallengeGuide(getActivity(), R.style.CustomDialog, guideChallenge);
            guide.setShowAnimation(new ChallengeGuide.ShowAnimation() {
                @Override
                public void showAnimation() {
                    controller.showAnim();
                }
            });
            guide.show();
        } else {
            controller.showAnim();
        }
    }

    private Challenge firstChallengeOfUserStage() {
        for (Stage stage : result.stageList) {
            if (result.userStatus.stageId.equals(stage.stageId) && stage.challengeList != null && stage.challengeList.size() > 0) {
                return stage.challengeList.get(0);
            }
        }
        return null;
    }

    private void showStage(String stageId) {
        for (int i = 0; i < stages.size(); i++) {
            if (String.valueOf(stages.get(i).stageId).equals(stageId)) {
                onRowEvent(new RowEvent(i, 0, stages.size(), stages.get(i).stageId));
                return;
            }
        }
    }

    /**
     * Scrolls to the row, then tells that row's pager to move to the column.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRowEvent(final RowEvent event) {
        if (rowsLayout == null || event.row < 0 || event.row >= rowsLayout.getChildCount()) {
            return;
        }
        final View row = rowsLayout.getChildAt(event.row);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, row.getTop());
                Intent intent = new Intent(ChallengeItemFragment.COLUMN_ACTION);
                intent.putExtra("stageId", event.stageId);
                intent.putExtra("column", event.column);
                LocalBroadcastManager.getInstance(row.getContext()).sendBroadcast(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowChallengeGuide(ShowChallengeGuideEvent event) {
        new ChallengeGuideSecond(getActivity(), R.style.CustomDialog).show();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // The rows go with this view.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : rowFragments) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        rowFragments.clear();
        super.onDestroyView();
    }
}
