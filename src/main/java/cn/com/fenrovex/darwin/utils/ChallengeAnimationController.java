/*
 * Plays, one after another, the effects shown after a challenge result arrives: scrolling to a
 * stage row, challenge-clear and level-up GIF dialogs, and one closing popup (guide,
 * recommendation, follow, advertisement or clear-share). A single shared instance is fetched with
 * getInstance(activity), filled by init from the ChallengeResult, then run by showAnim,
 * onlyTransition or onlyTransitions. init builds and sorts a queue of AnimationModel items.
 * AnimationLooper drains that same list, posting RowEvents over EventBus for scrolling and moving
 * to the next item when a dialog's animation completes. The static clearAniInfo array carries the
 * cleared challenge's data from loadClearAnim to the clear-share popup.
 */
package cn.com.fenrovex.darwin.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ChallengeAnimCompleteEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ChallengeLevelupIntroEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.RowEvent;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Challenge;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Stage;
import cn.com.fenrovex.darwin.modules.service.api.response.result.ChallengeResult;
import cn.com.fenrovex.darwin.ui.widget.AdvertisementPopup;
import cn.com.fenrovex.darwin.ui.widget.ChallengeClearDialog;
import cn.com.fenrovex.darwin.ui.widget.ChallengeClearSharePopup;
import cn.com.fenrovex.darwin.ui.widget.ChallengeRecommendDialog;
import cn.com.fenrovex.darwin.ui.widget.ForceFollowDialog;
import cn.com.fenrovex.darwin.ui.widget.GifDialog;
import cn.com.fenrovex.darwin.ui.widget.LevelUpDialog;
import cn.com.fenrovex.darwin.widget.ChallengeGuideSecond;

import com.socks.library.KLog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.AnimationListener;

/**
 * Challenge 完成后中间的所有动画
 *
 *
 * 1. 从下面跳转到指定的挑战
 * 2. 指定的挑战完成显示动画
 * 3. 显示推荐挑战
 * 4. 显示广告页面
 *
 */
public class ChallengeAnimationController {
    /**
     * Delay in milliseconds between a level-up's first scroll and its scroll to the following row.
     */
    public static final int DURATION_LEVEL_TRANSITION = 3500;
    private static final boolean DEBUGABLE = false;
    /**
     * Created eagerly; getInstance only rebinds it to the calling activity.
     */
    private static ChallengeAnimationController controller = new ChallengeAnimationController();
    private Handler handler = new Handler();
    /**
     * Pending effects. init appends to this list and AnimationLooper polls from the same list
     * object, so a complete run leaves it empty.
     */
    private LinkedList<AnimationModel> animationModels = new LinkedList<>();
    /**
     * Held weakly so the shared instance does not keep a finished activity alive; get() may return
     * null once the activity is collected.
     */
    private WeakReference<Activity> activity;
    private Challenge recommendChallenge;
    private ChallengeResult result;

    /**
     * 动画结束之后需要显示剪切等
     */
    private static String[] clearAniInfo;

    /**
     * The controller works in the activity of the latest call.
     */
    public static ChallengeAnimationController getInstance(Activity activity) {
        if (controller == null) {
            controller = new ChallengeAnimationController();
        }
        // Rebinds only when the held activity differs from the caller or has been collected.
        if (controller.activity == null || controller.activity.get() != activity) {
            controller.activity = new WeakReference<>(activity);
        }
        return controller;
    }

    /**
     *
     * @param result 接口返回数据
     * @return self
     */
    public ChallengeAnimationController init(ChallengeResult result, boolean isEnabledChallengeLevelUp) {
        // Kept for retrieveRedirectChallengeModel and for the advertisement popup.
        this.result = result;

        boolean isLevelUp = false;
        int stageRow;
        int mustFollow = result.userStatus.mustFollow;

        // Reset on each call; loadClearAnim sets index 0 to "1" when any challenge shows a clear
        // animation.
        clearAniInfo = new String[]{"0", "", "", ""};//clearFlag,imgurl,challenge_id,challege_title

        int rows = result.stageList.size();
        // Fallback if no stage matches below: the stage id itself is then used as the row.
        stageRow = result.userStatus.stageId;
        //初始化首次进入或者升级动画：挑战，弹窗，ShowLevelUpFlg为1
        UserDAO userDAO = new UserDAO(activity.get());
        for (int i = 0; i < rows; i++) {//stageList.每个stage中包含challenge（stageList.challengelist），返回具体的ChallengeModel

            Stage stage = result.stageList.get(i);
            if (stage.stageId == result.userStatus.stageId) {//stage目前status等于back数据UserStatus中stage
                stageRow = i;
            }
            // Adds one TYPE_CLEAR model per cleared challenge of this stage, with row = stage
            // index and column = challenge index.
            loadClearAnim(i, rows, stage.stageId, stage.challengeList);//初始化所有完成状态的challenge动画
            if (stage.showLevelUpFlg != null && stage.showLevelUpFlg == 1) {
                isLevelUp = true;
                // Level-up models carry the stage's row, so the sort places them among the clear
                // models of that stage.
                animationModels.add(new AnimationModel(AnimationModel.TYPE_LEVEL, new RowEvent(i, 0, rows, stage.stageId)));
            }
        }

        // The second guide takes precedence over every other closing popup when the first guide
        // and a success are recorded, the second guide has not been shown, and level-up is
        // enabled. Otherwise at most one closing popup is chosen, checked in this order: ad,
        // follow, clear-share, recommendation.
        if (!TextUtils.isEmpty(userDAO.readKey("ChallengeGuideFirst"))&&
                TextUtils.isEmpty(userDAO.readKey("ChallengeGuideSecondShow"))&&
                !TextUtils.isEmpty(userDAO.readKey("ChallengeSuccess")) &&
                isEnabledChallengeLevelUp) {
            animationModels.add(new AnimationModel(AnimationModel.TYPE_GUIDE, null));
        } else {
            // An advertisement is chosen for publicStatus 2, or when stage 2 is current, some
            // stage levels up and campaigns exist.
            if (result.userStatus.publicStatus == 2 || (result.userStatus.stageId == 2 && isLevelUp &&
                    result.campaigns != null && result.campaigns.size() > 0)) {
                animationModels.add(new AnimationModel(AnimationModel.TYPE_AD_POPUP, null));
            } else if (mustFollow == 0) {
                animationModels.add(new AnimationModel(AnimationModel.TYPE_FOLLOW, null));
            } else if ("1".equals(clearAniInfo[0])) {
                animationModels.add(new AnimationModel(AnimationModel.TYPE_CLEAR_SHARE, null));
            } else if (shouldShowRecommendChallenge() && result.recommendChallengeList != null &&
                    result.recommendChallengeList.size() > 0) {

                // Only the first recommended challenge is shown. shouldShowRecommendChallenge also
                // consumes a stored flag, and it is evaluated only when the earlier branches fail.
                recommendChallenge = result.recommendChallengeList.get(0);
                animationModels.add(new AnimationModel(AnimationModel.TYPE_RECOMMEND, null));
            }
        }

        // -1 means no special-stage target, so the queue scrolls to the current stage's row.
        // Special stages are addressed after the regular ones, so their row is stageList.size()
        // plus the special index; 5 stages and the second special stage give row 6. If the target
        // id is not found, no transition is queued.
        if (result.targetSpecialStageId == -1) {
            animationModels.add(new AnimationModel(AnimationModel.TYPE_TRANSITION, new RowEvent(stageRow, 0, rows, result.userStatus.stageId)));
        } else {
            //移动到特殊STAGE的位置
            int index = -1;
            for (int i = 0; i < result.specialStages.size(); i++) {
                if (result.specialStages.get(i).specialStageId == result.targetSpecialStageId) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                animationModels.add(new AnimationModel(AnimationModel.TYPE_TRANSITION, new RowEvent(result.stageList.size() + index, 0, rows, result.targetSpecialStageId)));
            }
        }

        // Resulting order: clear and level-up models first, then TRANSITION, GUIDE, RECOMMEND,
        // FOLLOW, AD_POPUP, and CLEAR_SHARE last. Each branch checks for the type that belongs
        // later; 1 puts lhs after rhs and -1 before. Within one stage the type values are
        // subtracted: lhs LEVEL(1) against rhs CLEAR(2) gives 2 - 1 = 1, so the level-up follows
        // the clear. Across stages, rows compare, so row 0 comes before row 2.
        Collections.sort(animationModels, new Comparator<AnimationModel>() {
            @Override
            public int compare(AnimationModel lhs, AnimationModel rhs) {
                int f = 1;//1 lhs排在后面，-1 lhs排在前面
                if (lhs.type == AnimationModel.TYPE_CLEAR_SHARE) {
                    //剪切分享弹窗，最后
                } else if (rhs.type == AnimationModel.TYPE_CLEAR_SHARE) {
                    f = -1;
                } else if (lhs.type == AnimationModel.TYPE_AD_POPUP) {
                    //广告，剪切分享弹窗之前
                } else if (rhs.type == AnimationModel.TYPE_AD_POPUP) {
                    f = -1;
                } else if (lhs.type == AnimationModel.TYPE_FOLLOW) {
                    //关注，广告之前
                } else if (rhs.type == AnimationModel.TYPE_FOLLOW) {
                    f = -1;
                } else if (lhs.type == AnimationModel.TYPE_RECOMMEND) {
                    //推荐挑战，关注之前
                } else if (rhs.type == AnimationModel.TYPE_RECOMMEND) {
                    f = -1;
                } else if (lhs.type == AnimationModel.TYPE_GUIDE) {
                    //引导，推荐挑战之前
                } else if (rhs.type == AnimationModel.TYPE_GUIDE) {
                    f = -1;
                } else if (lhs.type == AnimationModel.TYPE_TRANSITION) {
                    //移动到stage，引导之前
                } else if (rhs.type == AnimationModel.TYPE_TRANSITION) {
                    f = -1;
                } else if (lhs.rowEvent.stageId == rhs.rowEvent.stageId && lhs.type != rhs.type) {
                    //同一个stage下，先剪切后升级
                    f = rhs.type - lhs.type;
                } else {
                    //其他情况，stage大的排在后面，同一个stage的时候，挑战id大的后面

                    f = lhs.rowEvent.row - rhs.rowEvent.row;
                    // Same row: the challenge column decides.
                    if (f == 0) {
                        f = lhs.rowEvent.column - rhs.rowEvent.column;
                    }
                }

                return f;
            }
        });

        // Returned for chaining into showAnim or the only* methods.
        return this;
    }

    /**
     * 获取在跳转前保存的要进入的挑战
     *
     * @return 挑战id
     */
    private Integer retrieveRedirectChallengeId() {

        UserDAO userDAO = new UserDAO(activity.get());

        String target = userDAO.readKey("ChallengeAnimationController_KEY_REDIRECT_TARGET_CHALLENGE");

        Integer result = null;
        if (target != null) {
            // The stored id is one-shot. It is cleared as soon as it is read, so a later call
            // returns null.
            userDAO.saveKey("ChallengeAnimationController_KEY_REDIRECT_TARGET_CHALLENGE", null);
            result = Integer.parseInt(target);
        }
        return result;
    }

    /**
     * 是否显示推荐挑战
     *
     * @return true: 显示推荐挑战，false 不显示推荐挑战
     */
    private boolean shouldShowRecommendChallenge() {
        for (AnimationModel model : animationModels) {
            // A queued level-up of stage 1 suppresses the recommendation.
            if (model.type == AnimationModel.TYPE_LEVEL && model.rowEvent.stageId == 1) {//1 stage level up
                return false;
            }
        }

        UserDAO userDAO = new UserDAO(activity.get());

        String value = userDAO.readKey("ChallengeAnimationController_FLG_SHOW_RECOMMEND_CHALLENGE");

        if (value != null) {
            // The flag is consumed on read, whatever its value.
            userDAO.saveKey("ChallengeAnimationController_FLG_SHOW_RECOMMEND_CHALLENGE", null);
            int flg = Integer.parseInt(value);

            if (flg == 1) {
                return true;
            }
        }

        // Without the flag, a recommendation is shown only if something is already queued; during
        // init that means a clear or level-up model.
        if (animationModels.size() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * 获取要跳转的挑战的动画模型
     *
     * @return 动画模型，空如果没有指定的挑战或者找不到指定的挑战
     */
    private AnimationModel retrieveRedirectChallengeModel() {
        // Consumes the stored redirect id even when no model is built from it.
        Integer targetChallengeId = retrieveRedirectChallengeId();
        if (targetChallengeId == null || this.result == null) {
            return null;
        }
        int stageLen = this.result.stageList.size();
        for (int j = 0; j < stageLen; j++) {
            Stage stage = this.result.stageList.get(j);
            List<Challenge> challengeList = stage.challengeList;
            int challengeLen = challengeList.size();
            for (int i = 0; i < challengeLen; i++) {
                if (targetChallengeId.intValue() == challengeList.get(i).challengeId.intValue()) {
                    // Row is the stage index j and column the challenge index i; the third
                    // challenge of the second stage gives RowEvent(1, 2, ...).
                    return new AnimationModel(AnimationModel.TYPE_TRANSITION, new RowEvent(j, i, stageLen, stage.stageId));
                }
            }
        }
        return null;
    }


    public void showAnim() {
        /* 只有一个动画时，延迟200毫秒发送完成事件
         */
        final AnimationModel redirectAnimationModel = retrieveRedirectChallengeModel();
        // A redirect replaces every queued effect with a single scroll to that challenge.
        if (redirectAnimationModel != null) {
            animationModels.clear();
            animationModels.add(redirectAnimationModel);
        }

        boolean trans = animationModels.size() == 1;

        // The completion event goes through the handler independently of the dialogs. It arrives
        // 200ms later when only one item is queued, otherwise on the next message, and does not
        // wait for the looper to finish.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                EventBus.getDefault().post(new ChallengeAnimCompleteEvent());
            }
        }, trans ? 200 : 0);

        // The looper receives the controller's own list, not a copy, and drains it.
        AnimationLooper looper = new AnimationLooper(activity, animationModels, recommendChallenge, result);

        looper.show();
    }

    /**
     * Keeps only the first queued transition, or nothing, and drops clears, level-ups and popups
     * before playing; a stored redirect still overrides it in showAnim.
     */
    public void onlyTransition() {
        AnimationModel transModel = null;
        for (AnimationModel model : animationModels) {
            if (model.type == AnimationModel.TYPE_TRANSITION) {
                transModel = model;
                break;
            }
        }
        animationModels.clear();
        if (transModel != null) {
            animationModels.add(transModel);
        }
        showAnim();
    }

    /**
     * Like onlyTransition, but keeps every queued transition in queue order.
     */
    public void onlyTransitions() {
        LinkedList<AnimationModel> temp = new LinkedList<>();

        for (AnimationModel model : animationModels) {
            if (model.type == AnimationModel.TYPE_TRANSITION) {
                temp.add(model);
            }
        }
        animationModels.clear();
        if (temp.size() > 0) {
            animationModels.addAll(temp);
        }
        showAnim();
    }

    /**
     * Adds a clear model for each challenge with showClearFlg == 1 and overwrites clearAniInfo
     * each time, so with several cleared challenges the popup gets the data of the last one in
     * list order.
     */
    private void loadClearAnim(int scrollTo, int rows, int stageId, List<Challenge> challengeList) { // 加载挑战完成动画
        int len = challengeList.size();
        for (int i = 0; i < len; i++) {
            if (challengeList.get(i).showClearFlg != null && challengeList.get(i).showClearFlg == 1) {
                animationModels.add(new AnimationModel(AnimationModel.TYPE_CLEAR, new RowEvent(scrollTo, i, rows, stageId)));
                //为剪切完成弹窗准备，剪切图，challenge id
                clearAniInfo[0] = "1";
                // Prefers a non-empty photoUrl, otherwise imageUrl; the title falls back to name
                // when it is null.
                clearAniInfo[1] = (challengeList.get(i).photoUrl != null && challengeList.get(i).photoUrl.length() != 0) ? challengeList.get(i).photoUrl
                        : challengeList.get(i).imageUrl;
                clearAniInfo[2] = String.valueOf(challengeList.get(i).challengeId);
                clearAniInfo[3] = challengeList.get(i).title;
                if (clearAniInfo[3] == null) {
                    clearAniInfo[3] = challengeList.get(i).name;
                }

            }
        }
    }

    /**
     * Kind of effect plus its scroll target. The type values matter because the sort subtracts
     * them to put a clear before a level-up within a stage.
     */
    public static class AnimationModel {
        /**
         * 没有任何动画的移动stage 类型
         */
        public static int TYPE_TRANSITION = 0;
        /**
         * 显示level up
         */
        public static int TYPE_LEVEL = 1;
        /**
         * 显示challenge完成
         */
        public static int TYPE_CLEAR = 2;
        /**
         * 显示引导
         */
        public static int TYPE_GUIDE = 3;
        /**
         * 显示推荐挑战
         */
        public static int TYPE_RECOMMEND = 4;
        /**
         * 显示关注
         */
        public static int TYPE_FOLLOW = 5;
        /**
         * 显示广告
         */
        public static int TYPE_AD_POPUP = 6;
        /**
         * 显示结束
         */
        public static int TYPE_CLEAR_SHARE = 7;
        /**
         * Set only for TRANSITION, LEVEL and CLEAR; popup types pass null.
         */
        public RowEvent rowEvent;
        public int type;

        public AnimationModel(int type, RowEvent rowEvent) {
            this.type = type;
            this.rowEvent = rowEvent;
        }
    }

    /**
     * 动画跳转
     */
    private static class AnimationLooper {
        WeakReference<Activity> activity;
        /**
         * Same list object as the controller's animationModels.
         */
        private LinkedList<AnimationModel> data;
        private Handler handler = new Handler();
        private Challenge recommendChallenge;
        private ChallengeResult result;

        public AnimationLooper(WeakReference<Activity> activity, LinkedList<AnimationModel> data, Challenge recommendChallenge, ChallengeResult result) {
            this.activity = activity;
            this.data = data;
            this.recommendChallenge = recommendChallenge;
            this.result = result;
        }

        /**
         * Shows the head of the queue, and does nothing when the queue is empty. TRANSITION posts
         * its RowEvent and recurses at once. Clear and level-up show a GIF dialog whose animation
         * end dismisses it and calls show again. Popup types end the chain without polling
         * further; init queues at most one of them and the sort puts it last.
         */
        public void show() {
            final AnimationModel model = data.pollFirst();
            if (model != null) {
                if (model.type == AnimationModel.TYPE_CLEAR_SHARE) {
                    ChallengeClearSharePopup clearSharePopup = new ChallengeClearSharePopup(activity.get(), activity.get(), clearAniInfo);
                    clearSharePopup.show();
                    // Reset so a later run starts without the previous clear data.
                    clearAniInfo = new String[]{"0", "", "", ""};
                } else if (model.type == AnimationModel.TYPE_AD_POPUP) {
                    new AdvertisementPopup(activity.get(), activity.get(), result).show();
                } else if (model.type == AnimationModel.TYPE_FOLLOW) {
                    ForceFollowDialog forceFollowDialog = new ForceFollowDialog(activity.get());
                    forceFollowDialog.show();
                } else if (model.type == AnimationModel.TYPE_RECOMMEND) {
                    // With no recommended challenge nothing is shown and the chain ends here.
                    if (recommendChallenge != null) {
                        ChallengeRecommendDialog recommendDialog = new ChallengeRecommendDialog(activity.get(), recommendChallenge);
                        recommendDialog.show();
                    }
                } else if (model.type == AnimationModel.TYPE_GUIDE) {

                    new ChallengeGuideSecond(activity.get(), R.style.CustomDialog).show();
                } else if (model.type == AnimationModel.TYPE_TRANSITION) {

                    EventBus.getDefault().post(model.rowEvent);
                    show();

                    KLog.e(MyApplication.TAG, "========>translation!!!");

                } else {
                    // Any type not matched above is LEVEL or CLEAR.
                    final GifDialog dialog = model.type == AnimationModel.TYPE_LEVEL ? new LevelUpDialog(activity.get()) : new ChallengeClearDialog(activity.get());
                    if (model.type == AnimationModel.TYPE_LEVEL) {
                        // A level-up scrolls to its own row first, then 3500ms later to row + 1,
                        // keeping the column, total rows and stage id.
                        EventBus.getDefault().post(model.rowEvent);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RowEvent rowEvent = new RowEvent(model.rowEvent.row + 1, model.rowEvent.column, model.rowEvent.allRows, model.rowEvent.stageId);
                                EventBus.getDefault().post(rowEvent);
                            }
                        }, DURATION_LEVEL_TRANSITION);
                    } else {
                        EventBus.getDefault().post(model.rowEvent);
                    }
                    dialog.setAnimEndListener(new AnimationListener() {
                        @Override
                        public void onAnimationCompleted(int loopNumber) {

                            dialog.dismiss();
                            // The next effect starts before the stage-1 intro event is posted.
                            show();
                            if (model.type == AnimationModel.TYPE_LEVEL && model.rowEvent.stageId == 1) {//stageID case
                                EventBus.getDefault().post(new ChallengeLevelupIntroEvent());
                            }
                        }
                    });
                    dialog.show();
                }
            }

        }
    }

}
