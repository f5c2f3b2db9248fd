/*
 * A card view for one timeline photo entry. It inflates its layout, binds its views and reads the
 * stored user credentials once in init. wrapData then fills the views from a TimelineBean and
 * loads the background and avatar images with Glide. Taps lead to web scenes posted as ShowScene
 * events, to the chat room activity, or to a like add or cancel request whose main-thread result
 * updates both the bean and the like views. onLikeChangeEvent keeps the like state in step with
 * TimelineStatusEvents and tells an optional listener. wrapData must run before any click, because
 * every click path reads timelineBean. The static loadSuccessUrls set is shared by all instances.
 */
package cn.com.fenrovex.darwin.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.exception.CustomReportException;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.TimelineStatusEvent;
import cn.com.fenrovex.darwin.modules.service.api.response.TimelineBean;
import de.hdodenhof.circleimageview.CircleImageView;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.widget.StarView;
import cn.com.fenrovex.darwin.utils.AppUtils;
import cn.com.fenrovex.darwin.utils.ColorUtils;
import cn.com.fenrovex.darwin.utils.LikeDisplayConverter;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimelineView2 extends FrameLayout {

    private static final String TAG = "TimelineView";
    @InjectView(R.id.timeline_bg)
    ImageView timelineBgView;
    @InjectView(R.id.timeline_no)
    TextView timelineNo;
    @InjectView(R.id.timeline_name)
    TextView timelineName;
    /**
     * Overlay image that plays the like animation. Its selected state is set to the like state
     * being requested.
     */
    @InjectView(R.id.like_animation)
    ImageView likeAnimaition;
    @InjectView(R.id.timeline_user_photo)
    CircleImageView timelineUserPhotoView;
    @InjectView(R.id.timeline_nickname)
    TextView timelineNicknameView;
    @InjectView(R.id.timeline_favorite)
    TextView favoriteView;
    @InjectView(R.id.timeline_favorite_status)
    ImageView favoriteStatusView;
    @InjectView(R.id.related_group_layout)
    LinearLayout related_group_layout;
    @InjectView(R.id.timeline_star_view)
    StarView starView;
    /**
     * This container and timelineNo take turns: wrapData shows one and hides the other, depending
     * on the challenge branch.
     */
    @InjectView(R.id.timeline_star_view_container)
    View starViewContainer;
    @InjectView(R.id.timeline_start_challenge)
    View startChallengeView;
    @InjectView(R.id.timeline_camera_bg)
    ImageView cameraBgView;

    /**
     * Screen metrics, used to size image requests from widthPixels and to scale animation offsets
     * by density.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Null until wrapData runs. After that, like responses and like events change it in place.
     */
    private TimelineBean timelineBean;
    /**
     * likedFlg is compared only against "1". Any other value, null included, counts as not liked.
     */
    private static final String STATUS_LIKE = "1";
    private static final String STATUS_UNLIKE = "0";
    private UserDAO userDAO;
    /**
     * The credentials below are read once in init. A JSONException while parsing userParams skips
     * all of the remaining reads, so ticket and sessionId then stay null as well.
     */
    private JSONObject userInfo;
    private String userId;
    private String token;
    private String ticket;
    private String sessionId;
    /**
     * True while a like add or cancel request is in flight, so a second tap sends no request. The
     * offline early return never sets it.
     */
    private boolean isApiRun = false;

    public TimelineView2(Context context) {
        super(context);
        init();
    }

    public TimelineView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelineView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with this as the root attaches the layout's children straight to this FrameLayout.
     * The ButterKnife injection has to come after inflation so the ids can be found.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_timeline2, this);
        ButterKnife.inject(this, view);
        userDAO = new UserDAO(getContext());
        displayMetrics = getResources().getDisplayMetrics();
        try {
            userInfo = new JSONObject(userDAO.readKey("userParams"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            ticket = userDAO.readKey("ticket");
            sessionId = userDAO.readKey("sessionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on the clicked view's id. Every branch reads timelineBean, so wrapData must already
     * have been called.
     */
    @OnClick({R.id.timeline_user_photo, R.id.timeline_favorite_layout, R.id.go_to_related_group, R.id.timeline_start_challenge})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeline_user_photo:
                // The base URL is stored under a key taken from a string resource. With a base of
                // "B/" and userId 42, the URL is
                // "B/index_mypage.html#main-native/42/gallery?from=timeline".
                String url = userDAO.readKey(getContext().getString(R.string.url_head)) + "index_mypage.html#main-native/" + timelineBean.userId + "/gallery?from=timeline";
                EventBus.getDefault().post(new ShowScene(url));
                break;
            case R.id.timeline_favorite_layout:
                // Passes the current flag, and startLikeAnimation picks add or cancel from it.
                startLikeAnimation(timelineBean.likedFlg);
                break;
            case R.id.go_to_related_group:
                Intent intent = new Intent(v.getContext(), ChatRoomActivity.class);
                // The group id goes to the chat activity as a String extra.
                intent.putExtra("groupId", String.valueOf(timelineBean.chatGroup.getGroupId()));
                v.getContext().startActivity(intent);
                break;
            case R.id.timeline_start_challenge:
                // When canChallengeFlg is "1", this opens the challenge detail web scene.
                // Otherwise it opens the ChallengeFragment scene directly at the bean's stage,
                // with forceFresh set.
                if ("1".equals(timelineBean.canChallengeFlg)) {
                    url = userDAO.readKey(getContext().getString(R.string.url_head)) + "index_challenge.html#detail-native/" + timelineBean.challengeId + "?from=timeline";
                    EventBus.getDefault().post(new ShowScene(url));
                } else {
                    // The challengeId is saved under this key before the scene event is posted.
                    userDAO.saveKey("ChallengeAnimationController_KEY_REDIRECT_TARGET_CHALLENGE", timelineBean.challengeId);
                    ShowScene showScene = new ShowScene(ChallengeFragment.getRouterName());
                    showScene.forceFresh = true;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ChallengeFragment.EXTRA_DIRECT_STAGE, true);
                    bundle.putString(ChallengeFragment.EXTRA_DIRECT_STAGE_VALUE, timelineBean.getStageId());
                    showScene.extra = bundle;
                    EventBus.getDefault().post(showScene);

                }

                break;
        }

    }

    /**
     * Toggles the like. A liked photo sends cancelLike and any other state sends addLike, and the
     * overlay's selected state shows the requested state before any response arrives. The fly-up
     * animation is then played on the overlay.
     */
    private void startLikeAnimation(final String likedFlg) {
        boolean isLike = false;
        if (STATUS_LIKE.equals(likedFlg)) {
            isLike = true;
        }
        likeAnimaition.setVisibility(VISIBLE);
        if (isLike) {
            likeAnimaition.setSelected(!isLike);
            // A request already in flight suppresses the new one, but the animation below still
            // plays.
            if (!isApiRun) cancelLike();
        } else {
            likeAnimaition.setSelected(!isLike);
            if (!isApiRun) addLike();
        }
        // The offsets are in dp, scaled by density. At density 2 and zero translation, x moves
        // from 10 to 20 px and y from -20 to -40 px, so the icon drifts up and to the right.
        TranslateAnimation translateAnimation = new TranslateAnimation(likeAnimaition.getTranslationX() + 5 * displayMetrics.density, likeAnimaition.getTranslationX() + 10 * displayMetrics.density, likeAnimaition.getTranslationY() - 10 * displayMetrics.density, likeAnimaition.getTranslationY() - 20 * displayMetrics.density);
        // Grows from half size to 1.1 times, pivoting at the horizontal center of the view's
        // bottom edge.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        // The duration and repeat count set on the set govern all three child animations, which
        // share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(600);
        animationSet.setRepeatCount(1);
        likeAnimaition.setAnimation(animationSet);
        animationSet.startNow();
        // A ViewGroup still draws a child that has an animation attached, so the animation plays
        // and the overlay ends up hidden.
        likeAnimaition.setVisibility(INVISIBLE);
    }

    /**
     * 添加赞
     */
    private void addLike() {
        // When offline, only a toast is shown and the method returns before isApiRun is set or any
        // request is made.
        if (!AppUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), R.string.error_no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        isApiRun = true;
        // The request runs on the io scheduler and its callbacks arrive on the main thread, so
        // onNext may touch views directly.
        ApiManager.photoLikeAdd(TouchTeamLab.getAuthCd("DARWIN_API_0048", userId), token, userId, timelineBean.photoId, null, false, ticket, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Both terminal callbacks clear the flag so the next tap can send a
                        // request.
                        isApiRun = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isApiRun = false;
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            // Success requires top-level status 200 and results.resultCd 0. A
                            // missing "results" makes getJSONObject throw, which the catch below
                            // logs. The new count comes from results.likes, and optInt gives 0
                            // when it is absent.
                            JSONObject jsonResult = new JSONObject(result);
                            int status = jsonResult.optInt("status");
                            final JSONObject obj = jsonResult.getJSONObject("results");
                            final int resultCd = obj.optInt("resultCd");
                            if (status == 200 && resultCd == 0) {
                                int likes = obj.optInt("likes");
                                timelineBean.likedFlg = STATUS_LIKE;
                                timelineBean.photoLikes= String.valueOf(likes);
                                favoriteStatusView.setSelected(true);
                                favoriteView.setText(LikeDisplayConverter.getDisplay(timelineBean.photoLikes));
                            } else {
                                // On failure the bean and views are left unchanged, and the
                                // server's errorMsg is logged and shown.
                                Log.e(TAG, jsonResult.optString("errorMsg"));
                                Toast.makeText(getContext(), jsonResult.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });

    }

    private void cancelLike() {
        // Mirrors addLike: same offline guard, flag handling and success test. It calls the cancel
        // endpoint, and on success marks the photo unliked.
        if (!AppUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), R.string.error_no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        isApiRun = true;
        ApiManager.photoLikeCancel(TouchTeamLab.getAuthCd("DARWIN_API_0053", userId), token, userId, timelineBean.photoId, false, ticket, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        isApiRun = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isApiRun = false;
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            int status = jsonResult.optInt("status");
                            final JSONObject obj = jsonResult.getJSONObject("results");
                            final int resultCd = obj.optInt("resultCd");
                            // The server's likes value replaces the stored count rather than
                            // decrementing it locally.
                            if (status == 200 && resultCd == 0) {
                                int likes = obj.optInt("likes");
                                timelineBean.likedFlg = STATUS_UNLIKE;
                                timelineBean.photoLikes = String.valueOf(likes);
                                favoriteStatusView.setSelected(false);
                                favoriteView.setText(LikeDisplayConverter.getDisplay(timelineBean.photoLikes));
                            } else {
                                Log.e(TAG, jsonResult.optString("errorMsg"));
                                Toast.makeText(getContext(), jsonResult.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });

    }

    /**
     * Rebinds every view to the given bean and replaces any earlier touch listener. The background
     * is requested at 90% of the screen width, so a 1080 px screen gives 972.
     */
    public void wrapData(TimelineBean timelineBean) {
        this.timelineBean = timelineBean;
        int width = (int) (displayMetrics.widthPixels * 0.9f);
        final String url = PhotoUrlFormatUtil.photoUrlFormatWidthCrop(getContext(), timelineBean.photoUrl, width, timelineBean.crop);
        Log.d("timelineUrl", url);
        // The explicit placeholder is set only for URLs that no instance has loaded before. A URL
        // seen earlier keeps the current image until Glide delivers.
        if (!loadSuccessUrls.contains(url)) {
            timelineBgView.setImageResource(R.drawable.timeline_img_placeholder);
        }
        // Cancels this view's previous background request, so an older load cannot finish after
        // rebinding and overwrite the new image.
        if (bgTarget != null) {
            Glide.clear(bgTarget);
        }
        // A SimpleTarget sets the drawable by hand, which lets a successful load record its URL
        // first.
        bgTarget = Glide.with(getContext())
                .load(url)
                .placeholder(R.drawable.timeline_img_placeholder)
                .error(R.drawable.timeline_img_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        loadSuccessUrls.add(url);
                        timelineBgView.setImageDrawable(resource);
                    }
                });
        // A null challengeKbn is reported to crash reporting, but binding carries on. The else
        // branch below then handles it.
        if (timelineBean.challengeKbn == null) {
            CrashReport.postCatchedException(new CustomReportException("challengeKbn字段为空！userId:" + userId));
        }
        int cameraBgColor = 0;
        int startChallengeBgColor = 0;
        // Three cases: challengeKbn 3 uses the special title and the colors parsed from the bean;
        // an empty challengeNo uses stage "7" colors and the season text; any other entry uses its
        // stage colors and a star rating. If parsing fails, the colors stay 0.
        if (timelineBean.challengeKbn != null && timelineBean.challengeKbn == 3) {
            starViewContainer.setVisibility(GONE);
            timelineNo.setVisibility(VISIBLE);
            timelineNo.setText(timelineBean.specialTitle);
            try {
                cameraBgColor = Color.parseColor(timelineBean.getSpecialStageColorDeep());
                startChallengeBgColor = Color.parseColor(timelineBean.getSpecialStageColorLight());
            } catch (Exception e) {
                Log.e("timeline", "color is empty:" + timelineBean.getChallengeId(), e);
            }
        } else {
            if (TextUtils.isEmpty(timelineBean.challengeNo)) {
                cameraBgColor = ColorUtils.getSecondaryStageColor("7");
                startChallengeBgColor = ColorUtils.getStageColor("7");
                starViewContainer.setVisibility(GONE);
                timelineNo.setVisibility(VISIBLE);
                timelineNo.setText(R.string.challenge_season);
            } else {
                cameraBgColor = ColorUtils.getSecondaryStageColor(timelineBean.stageId);
                startChallengeBgColor = ColorUtils.getStageColor(timelineBean.stageId);
                timelineNo.setVisibility(GONE);
                starViewContainer.setVisibility(VISIBLE);
                // A null difficulty is written back into the bean as 0 before it is passed to the
                // star view.
                if (timelineBean.difficultyLevel == null) {
                    timelineBean.difficultyLevel = 0;
                }
                starView.setStarColor(Color.WHITE, 5, 5, timelineBean.difficultyLevel);
            }

        }
        startChallengeView.setBackgroundColor(startChallengeBgColor);
        cameraBgView.setColorFilter(cameraBgColor);
        timelineName.setText(timelineBean.challengeName);
        timelineUserPhotoView.setBorderWidth(5);
        // The avatar border takes the color of the posting user's own stage.
        timelineUserPhotoView.setBorderColor(ColorUtils.getStageColor(timelineBean.userStageId));
        if (!TextUtils.isEmpty(timelineBean.userPhotoUrl)) {
            // The avatar is requested square at 40% of the screen width, so 1080 px gives 432 by
            // 432.
            int photoWidth = (int) (displayMetrics.widthPixels * 0.4);
            String photoUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(getContext(), timelineBean.userPhotoUrl, photoWidth, photoWidth);
            Glide.with(getContext())
                    .load(photoUrl)
                    .asBitmap()
                    .placeholder(R.drawable.anonymous)
                    .into(new BitmapImageViewTarget(timelineUserPhotoView) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            view.setImageBitmap(resource);
                        }
                    });
        } else {
            timelineUserPhotoView.setImageResource(R.drawable.anonymous);
        }
        timelineNicknameView.setText(timelineBean.nickName);
        wrapFavoriteStatus(timelineBean);
        if ("1".equals(timelineBean.hasGroup)) {
            related_group_layout.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the group row keeps its space in the layout.
            related_group_layout.setVisibility(INVISIBLE);
        }
        // Tap detection on the background. Down records the position and time. A move of more than
        // 30 px on either axis cancels the tap. An up within 800 ms of a still-valid down opens
        // the photo scene. Returning false passes the event to the view's default handling.
        timelineBgView.setOnTouchListener(new OnTouchListener() {

            float x0, y0;
            long time;
            boolean click = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x0 = event.getX();
                    y0 = event.getY();
                    time = System.currentTimeMillis();
                    click = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && click) {
                    click = false;
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - time <= 800) {
                        if (timelineBean != null) {
                            // Before the scene event is posted, the bean is stored as JSON under
                            // two keys.
                            userDAO.saveKey("photoDetailCache", new Gson().toJson(timelineBean));
                            userDAO.saveKey("challengeDetailCache", new Gson().toJson(timelineBean));
                        }
                        // With a base of "B/" and photoId 7, the scene URL is
                        // "B/index_mypage.html#photo-native/7?from=timeline".
                        EventBus.getDefault().post(new ShowScene(userDAO.readKey(getContext().getString(R.string.url_head)) + "index_mypage.html#photo-native/" + timelineBean.photoId + "?from=timeline"));
                    } else {
                        ret = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    float y = event.getY();
                    if (Math.abs(x - x0) > 30 || Math.abs(y - y0) > 30) {
                        click = false;
                    }
                    ret = false;
                }
                return ret;
            }
        });
    }


    /**
     * Shows the count formatted by LikeDisplayConverter, and selects the status icon only when
     * likedFlg is "1".
     */
    private void wrapFavoriteStatus(TimelineBean timelineBean) {
        favoriteView.setText(LikeDisplayConverter.getDisplay(timelineBean.photoLikes));
        if (STATUS_LIKE.equals(timelineBean.likedFlg)) {
            favoriteStatusView.setSelected(true);
        } else {
            favoriteStatusView.setSelected(false);
        }
    }


    /**
     * Delivered on the main thread. It only acts on events for the bound photo, copies in the
     * event's like state and count, refreshes the views, and, unlike addLike and cancelLike,
     * notifies the listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeChangeEvent(TimelineStatusEvent event) {
        if(timelineBean != null && event.photoId.equals(timelineBean.photoId)){
            timelineBean.likedFlg = event.like ? STATUS_LIKE : STATUS_UNLIKE;
            timelineBean.photoLikes = event.count;
            wrapFavoriteStatus(timelineBean);
            if (onStatusChanged != null) {
                onStatusChanged.onChange(timelineBean);
            }
        }
    }
    private OnStatusChangedListener onStatusChanged;
    /**
     * Static, so it is shared by every instance for the life of the process. Entries are only ever
     * added.
     */
    private static Set<String> loadSuccessUrls = new HashSet<>();
    /**
     * This view's most recent background request, kept so the next wrapData can clear it.
     */
    private SimpleTarget<GlideDrawable> bgTarget;
    public void setOnStatusChanged(OnStatusChangedListener onStatusChanged) {
        this.onStatusChanged = onStatusChanged;
    }

    /**
     * Receives the bean after a like event changes it.
     */
    public interface OnStatusChangedListener {
        void onChange(TimelineBean timelineBean);
    }
}
