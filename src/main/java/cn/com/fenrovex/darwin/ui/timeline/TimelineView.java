/*
 * Shows one timeline entry: a background photo sized to the display, a challenge number or title
 * with a star row, the poster's avatar and nickname, the like count and state, and an optional
 * link to a chat group. init inflates the layout, binds the views and reads userId, token, ticket
 * and sessionId from stored user data. wrapData must then be given a TimelineBean, because the tap
 * and click handlers read that bean. Tapping the favorite layout plays a heart animation and sends
 * a like or unlike request, and the reply updates the bean and the count. onLikeChangeEvent
 * applies like changes for the same photo that arrive over EventBus and passes the updated bean to
 * an optional listener.
 */
package cn.com.fenrovex.darwin.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.TimelineStatusEvent;
import cn.com.fenrovex.darwin.modules.service.api.response.TimelineBean;
import de.hdodenhof.circleimageview.CircleImageView;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.widget.StarView;
import cn.com.fenrovex.darwin.utils.ColorUtils;
import cn.com.fenrovex.darwin.utils.LikeDisplayConverter;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimelineView extends FrameLayout {
    private static final String TAG = "TimelineView";
    /**
     * Like state is kept as a string in TimelineBean.likedFlg; any value other than "1", null
     * included, is treated as not liked.
     */
    private static final String STATUS_LIKE = "1";
    private static final String STATUS_UNLIKE = "0";
    @InjectView(R.id.timeline_bg)
    ImageView timelineBgView;
    @InjectView(R.id.timeline_no)
    TextView timelineNo;
    @InjectView(R.id.timeline_name)
    TextView timelineName;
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
    @InjectView(R.id.timeline_star_view_container)
    View starViewContainer;

    private UserDAO userDAO;
    private DisplayMetrics displayMetrics;
    private JSONObject userInfo;
    private String userId,token,ticket,sessionId;
    /**
     * Set to true when a like or unlike request starts and to false on completion or error, so a
     * tap while a request is pending sends no second request.
     */
    private boolean isApiRun = false;


    /**
     * Each constructor calls init, so the layout is inflated and the views are bound whether the
     * view is built in code or from XML.
     */
    public TimelineView(Context context) {
        super(context);
        init();
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this as the root, the layout is attached as children of this FrameLayout and the
        // returned view is this, so the binding below searches inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_timeline, this);
        ButterKnife.inject(this, view);
        userDAO = new UserDAO(getContext());
        displayMetrics = getResources().getDisplayMetrics();
        // If parsing throws JSONException, the fields assigned after the failing call in this
        // block keep their null value, and later like requests use those values.
        try {
            userInfo = new JSONObject(userDAO.readKey("userParams"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            ticket = userDAO.readKey("ticket");
            sessionId = userDAO.readKey("sessionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A short tap without much movement opens the photo detail page
        timelineBgView.setOnTouchListener(new OnTouchListener() {
            // Per-gesture state: the time and position of ACTION_DOWN, and whether the gesture
            // still counts as a tap.
            long time;
            float x0, y0;
            boolean click = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN consumes it, so the rest of the gesture keeps
                // coming to this listener; MOVE and slow UP events return false.
                boolean result = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x0 = event.getX();
                    y0 = event.getY();
                    time = System.currentTimeMillis();
                    click = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (click) {
                        click = false;
                        long now = System.currentTimeMillis();
                        // For example, DOWN at 1000 ms and UP at 1700 ms give 700 ≤ 800 and the
                        // detail page opens; UP at 1900 ms gives 900, so nothing is posted and the
                        // method returns false.
                        if (now - time <= 800) {
                            if (timelineBean != null) {
                                // The bean's JSON is written under both keys before the ShowScene
                                // event is posted below.
                                userDAO.saveKey("photoDetailCache", new Gson().toJson(timelineBean));
                                userDAO.saveKey("challengeDetailCache", new Gson().toJson(timelineBean));
                            }
                            // The URL is the stored value under the key named by
                            // R.string.url_head, followed by the photo fragment with photoId and
                            // "?from=timeline".
                            EventBus.getDefault().post(new ShowScene(userDAO.readKey(getContext().getString(R.string.url_head)) + "index_mypage.html#photo-native/" + timelineBean.photoId + "?from=timeline"));
                        } else {
                            result = false;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    float y = event.getY();
                    // Moving more than 30 px on either axis from the DOWN point cancels the tap;
                    // DOWN at (100,100) then MOVE to (135,110) gives dx 35, so the later UP opens
                    // nothing.
                    if (Math.abs(x - x0) > 30 || Math.abs(y - y0) > 30) {
                        click = false;
                    }
                    result = false;
                }
                return result;
            }
        });
    }

    @OnClick({R.id.timeline_favorite_layout, R.id.timeline_user_photo,R.id.go_to_related_group})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeline_favorite_layout:
                // The current flag decides the direction: a liked photo is unliked and an unliked
                // one is liked.
                startLikeAnimation(timelineBean.likedFlg);
                break;
            case R.id.timeline_user_photo:
                // Opens the poster's gallery page through ShowScene, using the same base URL key
                // as the photo tap.
                String url = userDAO.readKey(getResources().getString(R.string.url_head)) + "index_mypage.html#main-native/" + timelineBean.userId + "/gallery?from=timeline";
                EventBus.getDefault().post(new ShowScene(url));
                break;
            case R.id.go_to_related_group:
                // MainActivity.instance serves as both the Intent's context and the activity that
                // starts ChatRoomActivity; the group id is passed as a string extra.
                Intent intent = new Intent(MainActivity.instance, ChatRoomActivity.class);
                intent.putExtra("groupId", String.valueOf(timelineBean.chatGroup.getGroupId()));
                MainActivity.instance.startActivity(intent);
                break;
        }
    }

    private void startLikeAnimation(String likedFlg) {
        boolean isLike = false;
        if (STATUS_LIKE.equals(likedFlg)) {
            isLike = true;
        } else {
            isLike = false;
        }
        likeAnimaition.setVisibility(View.VISIBLE);
        if (isLike) {
            // The heart's selected state shows the new state before any reply arrives: a liked
            // photo turns unselected and an unliked one selected. The animation plays even when a
            // pending request causes the API call to be skipped.
            likeAnimaition.setSelected(!isLike);
            if (!isApiRun)
                cancelLike();
        } else {
            likeAnimaition.setSelected(!isLike);
            if (!isApiRun)
                addLike();
        }
        // The heart moves from 5dp right and 10dp up to 10dp right and 20dp up of its current
        // translation; with density 2.0 and no translation that is from (10,-20) px to (20,-40)
        // px.
        TranslateAnimation translateAnimation = new TranslateAnimation(likeAnimaition.getTranslationX() + 5 * displayMetrics.density, likeAnimaition.getTranslationX() + 10 * displayMetrics.density, likeAnimaition.getTranslationY() - 10 * displayMetrics.density, likeAnimaition.getTranslationY() - 20 * displayMetrics.density);
        // Grows from half size to 110%, pivoting on the view's bottom center (x 0.5, y 1.0
        // relative to itself), so the heart rises from its base.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        // true makes the three animations share one interpolator, and the 600 ms duration set on
        // the set applies to all of them.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(600);
        animationSet.setRepeatCount(1);
        likeAnimaition.setAnimation(animationSet);
        animationSet.startNow();
        likeAnimaition.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests a like on the io scheduler and handles the reply on the main thread. A reply with
     * status 200 and results.resultCd 0 marks the bean liked, stores the new count from
     * results.likes, then selects the heart and refreshes the count text. Any other reply shows
     * errorMsg in a toast.
     */
    private void addLike() {
        isApiRun = true;
        ApiManager.photoLikeAdd(TouchTeamLab.getAuthCd("DARWIN_API_0048", userId), token, userId, timelineBean.photoId, null, false, ticket, sessionId)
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
                            // getJSONObject throws when "results" is missing; the catch below logs
                            // it and leaves the bean and views unchanged.
                            JSONObject obj = jsonResult.getJSONObject("results");
                            int resultCd = obj.optInt("resultCd");
                            if (status == 200 && resultCd == 0) {
                                // optInt returns 0 when "likes" is absent, and that 0 becomes the
                                // shown count.
                                int likes = obj.optInt("likes");
                                timelineBean.likedFlg = STATUS_LIKE;
                                timelineBean.photoLikes = String.valueOf(likes);
                                favoriteStatusView.setSelected(true);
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
     * Mirrors addLike with the cancel endpoint; on success the bean's flag becomes "0" and the
     * heart is deselected.
     */
    private void cancelLike() {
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
                            JSONObject obj = jsonResult.getJSONObject("results");
                            int resultCd = obj.optInt("resultCd");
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
     * Null until wrapData runs; the tap, click and like handlers read it.
     */
    private TimelineBean timelineBean;

    /**
     * Fills every bound view from the bean and keeps the bean for the tap, click and like
     * handlers.
     */
    public void wrapData(final TimelineBean timelineBean) {
        this.timelineBean = timelineBean;
        int width = displayMetrics.widthPixels * 1 / 1;
        int height = displayMetrics.heightPixels * 1 / 1;
        // The background photo URL is requested at the display's full pixel width and height.
        String url = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(getContext(), timelineBean.photoUrl, width, height);
        Glide.with(getContext()).load(url).placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(timelineBgView);
        // The header has three forms. challengeKbn 3 shows specialTitle with no stars. An empty
        // challengeNo shows the season string with no stars. Otherwise the formatted number and
        // the star row are set; for example, challengeNo "12" with a null difficulty shows stars
        // for level 0.
        if(timelineBean.challengeKbn!=null&&timelineBean.challengeKbn.intValue()==3){
            starViewContainer.setVisibility(GONE);
            timelineNo.setVisibility(VISIBLE);
            timelineNo.setText(timelineBean.specialTitle);
        }else{
            if(TextUtils.isEmpty(timelineBean.challengeNo)){
                starViewContainer.setVisibility(GONE);
                timelineNo.setVisibility(VISIBLE);
                timelineNo.setText(R.string.challenge_season);
            }else{
                // The number text is set but INVISIBLE, so it still takes its layout space while
                // the star row is shown.
                timelineNo.setVisibility(INVISIBLE);
                timelineNo.setText(getResources().getString(R.string.timeline_no_format, timelineBean.challengeNo));
                starViewContainer.setVisibility(VISIBLE);
                // A missing difficulty is written back into the bean as 0 before it is handed to
                // the star row.
                if(timelineBean.difficultyLevel==null){
                    timelineBean.difficultyLevel = 0;
                }
                // The stars are drawn in opaque white.
                starView.setStarColor(0xffffffff, 5, 5, timelineBean.difficultyLevel);
            }
        }
        timelineName.setText(timelineBean.challengeName);
        timelineUserPhotoView.setBorderWidth(5);
        // The avatar border color comes from the poster's stage id through ColorUtils.
        timelineUserPhotoView.setBorderColor(ColorUtils.getStageColor(timelineBean.userStageId));
        if (!TextUtils.isEmpty(timelineBean.userPhotoUrl)) {
            // The avatar is requested as a square of 40% of the screen width; a 1080 px wide
            // screen gives 432×432.
            int size = (int) (displayMetrics.widthPixels * 0.4);
            String photoUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(getContext(), timelineBean.userPhotoUrl, size, size);
            // Overriding onResourceReady sets the loaded bitmap directly without running the
            // passed glideAnimation.
            Glide.with(getContext()).load(photoUrl).asBitmap().placeholder(R.drawable.anonymous).into(new BitmapImageViewTarget(timelineUserPhotoView) {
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
        // The related-group link shows only when hasGroup is exactly "1".
        if ("1".equals(timelineBean.hasGroup)) {
            related_group_layout.setVisibility(VISIBLE);
        } else {
            related_group_layout.setVisibility(GONE);
        }
    }

    /**
     * Refreshes the count text through LikeDisplayConverter and selects the heart only when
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
     * Runs on the main thread. Events that arrive before wrapData, or that carry another photoId,
     * are ignored. A match copies the like state and count into the bean, refreshes the heart and
     * count, then passes the updated bean to the listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeChangeEvent(TimelineStatusEvent event) {
        if (timelineBean != null) {
            if (event.photoId.equals(timelineBean.photoId)) {
                timelineBean.likedFlg = event.like ? STATUS_LIKE : STATUS_UNLIKE;
                timelineBean.photoLikes = event.count;
                wrapFavoriteStatus(timelineBean);
                if (onStatusChanged != null) {
                    onStatusChanged.onChange(timelineBean);
                }
            }
        }
    }

    /**
     * Optional; when it is null, like changes from events update only this view.
     */
    private OnStatusChangedListener onStatusChanged;

    public void setOnStatusChanged(OnStatusChangedListener onStatusChanged) {
        this.onStatusChanged = onStatusChanged;
    }

    /**
     * Called only from onLikeChangeEvent, with the bean after it is updated; likes sent from this
     * view's own requests do not call it.
     */
    public interface OnStatusChangedListener{
        void onChange(TimelineBean timelineBean);
    }

}
