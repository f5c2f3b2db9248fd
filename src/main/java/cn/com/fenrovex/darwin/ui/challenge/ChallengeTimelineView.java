/*
 * A FrameLayout header that shows a member's challenge status: avatar, a looping status animation,
 * a hint with the clears left to the next level, and a progress bar. Constructors inflate and bind
 * the layout through init, so the injected fields exist before onAttachedToWindow or wrapData
 * touch them. wrapData fills the views from a MemberStatusBean and then updates the stored
 * "userParams" JSON and the sidebar profile. setChallenge supplies the id the start button needs.
 * Taps post a ShowScene event carrying a page URL on the default EventBus.
 */
package cn.com.fenrovex.darwin.ui.challenge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.response.MemberStatusBean;
import cn.com.fenrovex.darwin.utils.ColorUtils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.socks.library.KLog;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 挑战记录顶部信息
 */
public class ChallengeTimelineView extends FrameLayout {

    private static final String TAG = ChallengeTimelineView.class.getSimpleName();

    @InjectView(R.id.challenge_status)
    ImageView challengeStatusView;

    @InjectView(R.id.timeline_my_photo)
    CircleImageView userHeaderView;

    @InjectView(R.id.timeline_challenge_next_tip)
    TextView nextLevelTipView;

    //挑战进度
    @InjectView(R.id.challenge_level_progress)
    ProgressView progerssView;

    //挑战记录
    private MemberStatusBean memberStatusBean;

    private String challengeId;
    private String canChallengeFlg;
    private UserDAO dao;

    public ChallengeTimelineView(Context context) {
        super(context);
        init(context);
    }

    public ChallengeTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChallengeTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 每次附加到窗口时重新设置并启动当前级别动画
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new drawable is set on every attach, and the cast below needs bg_challenge_gif to
        // resolve to an AnimationDrawable, or it throws ClassCastException.
        challengeStatusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_challenge_gif));
        AnimationDrawable background = (AnimationDrawable) challengeStatusView.getBackground();
        background.start();
    }

    private void init(Context context) {
        // The layout is inflated with this view as its parent, so ButterKnife.inject can find the
        // bound ids under rootView.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_challenge_timeline, this);
        ButterKnife.inject(this, rootView);
        userHeaderView.setBorderWidth(5);
        // dao supplies the URL prefix for clicks and stores the user params JSON.
        dao = new UserDAO(context);
    }

    @OnClick({R.id.timeline_my_photo, R.id.challenge_start, R.id.time_tine_bottom})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.timeline_my_photo:
                // The URL joins the value stored under the url_head key with a page fragment; it
                // is sent to whatever handles ShowScene on the default bus.
                String url = dao.readKey(getContext().getString(R.string.url_head)) + "index_mypage.html#main/-/gallery";
                EventBus.getDefault().post(new ShowScene(url));
                break;
            case R.id.challenge_start:
                // The detail page opens only once setChallenge has supplied a non-empty id;
                // otherwise the tap does nothing.
                if (challengeId != null && challengeId.length() > 0) {
                    url = dao.readKey(getContext().getString(R.string.url_head)) +
                            "index_challenge.html#detail-native/"
                            + challengeId + "?from=timeline";
                    EventBus.getDefault().post(new ShowScene(url));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将用户信息封装进View
     */
    @SuppressLint("StringFormatMatches")
    public void wrapData(MemberStatusBean user) {
        memberStatusBean = user;
        // With a null bean the field is cleared, but the views keep whatever they showed before.
        if (user != null) {

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // This target size is used only in the formatted-URL branch; on a 1080px-wide screen
            // it gives 432, so a 432x432 image is requested.
            int width = (int) (dm.widthPixels * 0.4);
            // A URL that already has a query string goes to Glide unchanged; any other non-empty
            // URL is resized through PhotoUrlFormatUtil and loaded with Universal Image Loader.
            if (user.photoUrl != null && user.photoUrl.contains("?")) {
                Glide.with(getContext()).load(user.photoUrl).asBitmap().placeholder(R.drawable.anonymous).into(new BitmapImageViewTarget(userHeaderView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        getView().setImageBitmap(resource);
                    }
                });
                KLog.i(MyApplication.TAG, "timeline challenge头像加载url:" + user.photoUrl);
            } else if (!TextUtils.isEmpty(user.photoUrl)) {
                String headUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(getContext(), user.photoUrl, width, width);
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.bitmapConfig(Bitmap.Config.ARGB_8888);
                builder.cacheOnDisk(true);
                builder.cacheInMemory();
                builder.considerExifParams(true);
                builder.showImageForEmptyUri(R.drawable.anonymous);
                builder.showImageOnLoading(R.drawable.anonymous);
                builder.showImageOnFail(R.drawable.anonymous);
                builder.imageScaleType(ImageScaleType.EXACTLY);
                DisplayImageOptions options = builder.build();
                ImageLoader.getInstance().displayImage(headUrl, userHeaderView, options);
                KLog.i(MyApplication.TAG, "timeline challenge头像加载url:" + headUrl);
            } else {
                userHeaderView.setImageResource(R.drawable.anonymous);
            }

            //下一级别所需挑战次数
            int nextStageCnt = user.nextLevelNeedClear - user.nextLevelCleared;
            // Example: needing 10 clears with 7 done gives 3 for the format string; 10 or more
            // done shows the cleared text instead.
            if (nextStageCnt <= 0) {
                nextLevelTipView.setText(R.string.challenge_level_cleard);
            } else {
                nextLevelTipView.setText(getResources().getString(R.string.challenge_next_stage_format, nextStageCnt));
            }

            //获取当前挑战状态对应的颜色，包括已达到和未达到
            int borderColor = ColorUtils.getStageColor(user.stageId);
            userHeaderView.setBorderColor(borderColor);
            //进度条
            float arrivedWidth = (float) user.nextLevelCleared / user.nextLevelNeedClear;
            progerssView.setProgress(arrivedWidth, ColorUtils.getUnArrivedColor(user.stageId), ColorUtils.getArrivedColor(user.stageId));


            // Runs only for a non-null bean, after the views are filled.
            updateUserParams(user);
        }
    }

    private void updateUserParams(MemberStatusBean user) {
        try {
            // The stored string is expected to be a JSON object; "stageId" and "stageName" are
            // overwritten in place and every other key is kept.
            String userInfo = dao.readKey("userParams");
            JSONObject json = new JSONObject(userInfo);

            //更新阶段id和名称
            json.put("stageId", user.stageId);
            json.put("stageName", user.stageName);

            // The JSON is saved before stageId is parsed, so a non-numeric stageId still persists
            // the new stage but throws before the sidebar is updated.
            dao.saveKey("userParams", json.toString());
            SidebarControllerHelper.getInstance().setSidebarProfile(Integer.valueOf(Integer.parseInt(user.stageId)),
                    json.optString("nickName"), json.optString("photoUrl"), json.optInt("officialFlag", -1));
        } catch (Exception e) {
            // Any failure here, such as unparseable stored JSON, is only logged and does not reach
            // wrapData's caller.
            Log.e("", "", e);
        }
    }

    /**
     * Call before the start button can be tapped; only challengeId is read by the click handler.
     */
    public void setChallenge(String challengeId, String canChallengeFlg) {
        this.challengeId = challengeId;
        this.canChallengeFlg = canChallengeFlg;
    }
}
