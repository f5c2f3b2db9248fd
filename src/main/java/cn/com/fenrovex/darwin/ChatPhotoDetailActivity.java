/*
 * Shows chat photos one at a time in a swipeable pager, with like, share, exif and "more" actions.
 * onCreate reads the stored credentials, injects the views and calls initView, which wires the
 * listeners and then calls showImage. showImage fills the pager's adapter from the static tempList
 * when that list has entries; otherwise it fetches messages around EXTRA_MESSAGE_ID. Swiping to
 * the first or last page fetches older or newer messages and merges them into the adapter. The
 * static fields carry the starting photo into onCreate and are rewritten on every page change;
 * onDestroy resets chatModel, tempList and CURRENT_POSITION.
 */
package cn.com.fenrovex.darwin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.adapter.RollPageViewAdapter;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.group.bean.ChatGroupMessageObject;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableSNSShare;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.TimelineStatusEvent;
import cn.com.fenrovex.darwin.myimageview.PinchImageView;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;
import cn.com.fenrovex.darwin.utils.DefaultConfigUtils;
import cn.com.fenrovex.darwin.utils.UiUtils;

import com.baidu.mobstat.StatService;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatPhotoDetailActivity extends BaseActivity {

    private static final String TAG = "CHAT_PHOTO_DETAIL";
    /**
     * Set in onCreate to the most recently created screen. It is used as the context for the
     * list-screen intent, the share runnable and the error toast.
     */
    public static ChatPhotoDetailActivity instance;
    public static ChatGroupMessageObject chatModel; // 当前显示的照片实体
    /**
     * The more button is shown only when this is true and both EXTRA_GROUP_ID and EXTRA_MESSAGE_ID
     * are non-null (see refreshView).
     */
    public static boolean EXTRA_MORE_FLAG;
    public static String EXTRA_PHOTO_ID;
    public static String EXTRA_MESSAGE_ID;
    public static String EXTRA_GROUP_ID;
    /**
     * The value "2" switches several paths. onCreate skips refreshView, likes target the photo id
     * instead of the message id, and share uses the photo page URL and may add the own-photo
     * platform.
     */
    public static String EXTRA_CHAT_KBT;
    public static String EXTRA_URL;
    public static String EXTRA_EXIF;
    /**
     * Index into rollPageViewAdapter.datas of the page on screen. Like callbacks compare it with
     * the index captured at request time, and a "-1" fetch shifts it by the number of prepended
     * items.
     */
    public static int CURRENT_POSITION = 0;

    @InjectView(R.id.imageview)
    PinchImageView imageView;
    @InjectView(R.id.rollpageView)
    RollPagerView rollpageView;
    @InjectView(R.id.more_button)
    ImageView more_button;
    @InjectView(R.id.like_layout)
    RelativeLayout likeLayout;
    @InjectView(R.id.like)
    ImageView like;
    @InjectView(R.id.like_count)
    TextView likeCount;
    @InjectView(R.id.like_animation)
    ImageView likeAnimaition;
    @InjectView(R.id.click_layout)
    View clickLayout;
    @InjectView(R.id.img_share)
    ImageView img_share;
    @InjectView(R.id.exif_button_only)
    FrameLayout exifBtn;

    private int like_count;

    private LoadingDialog progressDialog;
    private DisplayMetrics displayMetrics;
    private JSONObject userInfo;
    private String userId, token, ticket, sessionId;

    // 请求的参数数量
    private String paramCount = "0";
    // 是否在请求服务端
    private boolean isApiRun = false;
    private boolean like_flg;
    private UserDAO dao;

    /**
     * Its datas list holds one ChatGroupMessageObject per page and is the list that every index in
     * this class refers to.
     */
    RollPageViewAdapter rollPageViewAdapter = null;
    private boolean showLikeBtn; // 喜欢按钮
    private volatile boolean isImageLoaded; // 图片还没加载完成

    /**
     * Pages supplied before launch. A non-empty list skips the first server fetch. It is cleared
     * in onDestroy, so a later launch fetches unless the list is refilled.
     */
    public static ArrayList<ChatGroupMessageObject> tempList = new ArrayList<>();
    /**
     * True while no list request is running. getData clears it, and the list subscriber restores
     * it in onCompleted or onError.
     */
    private boolean isGetMessageIng = true; // 防止重复加载数据

    /**
     * True while a like or cancel request is pending. Back presses and page taps do not close the
     * screen until onNext or onError clears it.
     */
    private boolean clickLikeFlag;
    private String httpValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        dao = new UserDAO(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A missing or non-JSON "userParams" throws here. That also skips reading ticket and
        // sessionId, so all four values stay null for the later API calls.
        try {
            userInfo = new JSONObject(dao.readKey("userParams"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            ticket = dao.readKey("ticket");
            sessionId = dao.readKey("sessionId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 缩略图参数
        int thumbWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
        // Example: widthPixels 1080 gives thumbWidth 432 and thumbHeight (int) 388.8 = 388, so
        // httpValue is "?imageView&thumbnail=432y388".
        int thumbHeight = (int) (thumbWidth * 0.9);
        httpValue = "?imageView&thumbnail=" + thumbWidth + "y" + thumbHeight;
        setContentView(R.layout.activity_chat_photo_detail);
        // Injection must follow setContentView, because it looks the ids up in the inflated
        // layout. initView uses the injected fields right away.
        ButterKnife.inject(this);
        initView();
        // For "2" the more button stays hidden (initView hid it) until getPhotoData runs
        // refreshView.
        if (!"2".equals(EXTRA_CHAT_KBT)) {
            refreshView();
        }
    }

    /**
     * 有EXIF信息时显示EXIF按钮，否则隐藏
     */
    private void initTitleBar(String from, final String photoId, final String exif) {
        // The first argument alone decides visibility. Every caller passes the exif string here,
        // so a non-empty exif shows the button, and null or "" hides it.
        if (from != null && !TextUtils.isEmpty(from)) {
            // The exif page address is built from a stored base URL, keyed by the url_head
            // resource string. The exif text is saved under "teacherExifInfo" instead of being put
            // in the intent.
            final String exifUrl = dao.readKey(getString(R.string.url_head)) + "index_teacher.html#teacher-exif/1/exif";
            exifBtn.setVisibility(View.VISIBLE);
            dao.saveKey("teacherExifInfo", exif);
            exifBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatPhotoDetailActivity.this, ChatExifActivity.class);
                    intent.putExtra("exifUrl", exifUrl);
                    startActivity(intent);
                }
            });
        } else {
            exifBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are attached before any page data exists, so they read showLikeBtn, chatModel and
     * the static ids at click time. showImage is called last because it may fill the pager and
     * call getPhotoData immediately.
     */
    private void initView() {
        // 默认先隐藏，之后根据请求的数据来处理
        more_button.setVisibility(View.GONE);
        // Passes the group and message ids through ChatPhotoListActivity's static fields, then
        // closes this screen.
        more_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatPhotoListActivity.EXTRA_GROUP_ID = EXTRA_GROUP_ID;
                ChatPhotoListActivity.EXTRA_MESSAGE_ID = EXTRA_MESSAGE_ID;
                Intent intent = new Intent(instance, ChatPhotoListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        rollpageView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // A tap on a page closes the screen unless a like or cancel request is pending.
                if (!clickLikeFlag) {
                    finish();
                }
            }
        });
        // 默认先隐藏，之后根据请求的数据来处理
        likeLayout.setVisibility(View.GONE);
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showLikeBtn becomes true only in getPhotoData, so taps before any photo data is
                // applied do nothing. like_flg picks add or cancel.
                if (showLikeBtn) {
                    startLikeAnimation(like_flg);
                }
            }
        });
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share does nothing until a page has set chatModel.
                if (chatModel != null) {
                    String title = dao.readKey("photo_share_title_kojin");
                    JSONObject shareToApiMap = new JSONObject();
                    String action = "photo";
                    String url;
                    // Mode "2" builds the link from the stored photo page URL plus the photo id.
                    // Other modes use the stored group page URL plus the message id. In both cases
                    // an empty stored value falls back to DefaultConfigUtils.
                    if ("2".equals(EXTRA_CHAT_KBT)) {//KOJIN
                        url = dao.readKey("photo_sp_page_url");
                        if (TextUtils.isEmpty(url)) {
                            url = DefaultConfigUtils.readKey(ChatPhotoDetailActivity.this, "photo_sp_page_url");
                        }
                        url = url + chatModel.getPhotoId();
                    } else {
                        action = "chat_photo";
                        url = dao.readKey("group_photo_sp_page_url");
                        if (TextUtils.isEmpty(url)) {
                            url = DefaultConfigUtils.readKey(ChatPhotoDetailActivity.this, "group_sp_page_url");
                        }
                        url = url + chatModel.getMessageId();
                    }

                    try {
                        // shareToApi carries the ids that identify the shared item. uuid is always
                        // "0" here.
                        shareToApiMap.put("type", action);
                        shareToApiMap.put("token", token);
                        shareToApiMap.put("userId", userId);
                        shareToApiMap.put("uuid", "0");
                        shareToApiMap.put("photoId", chatModel.getPhotoId());
                        shareToApiMap.put("messageId", chatModel.getMessageId());
                        shareToApiMap.put("challengeId", chatModel.getChallengeId());
                        final JSONObject contentMap = new JSONObject();
                        contentMap.put("shareText", url);
                        contentMap.put("shareTitle", title);
                        contentMap.put("shareThumbnailUrl", chatModel.getPhotoUrl());
                        contentMap.put("shareToApi", shareToApiMap);
                        final JSONArray platforms = new JSONArray();


                        platforms.put("wechatzone");
                        platforms.put("wechat");
                        platforms.put("weibo");
                        platforms.put("qq");
                        platforms.put("qzone");
                        // "quarorix" and photoInfo are added only for the user's own photo in KOJIN
                        // mode.
                        if ("2".equals(EXTRA_CHAT_KBT)) {
                            if (userId.equals(chatModel.getPhotoUserId())) {//自己
                                platforms.put("quarorix");
                                JSONObject photoInfo = new JSONObject();
                                photoInfo.put("photoUro", chatModel.getPhotoUrl());
                                photoInfo.put("photoId", chatModel.getPhotoId());
                                contentMap.put("photoInfo", photoInfo);
                            }
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("vendor", "showSpan");
                        obj.put("report", false);
                        obj.put("platforms", platforms);
                        obj.put("content", contentMap);
                        // The whole options object goes to RunnableSNSShare. The click already
                        // runs on the UI thread, so runOnUiThread executes the runnable at once.
                        final Runnable runner = new RunnableSNSShare(instance, obj);
                        runOnUiThread(runner);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        showImage();
    }

    /**
     * Precondition: chatModel is non-null; every caller sets it just before. This copies the
     * photo's like state into like_flg and like_count, reveals the like area, then refreshes the
     * like display, the more button and the exif button.
     */
    private void getPhotoData() {
        int likeFlg = chatModel.getLikeFlg();
        int userLikes = chatModel.getUserLikes();
        // A likeFlg other than 0 or 1 leaves like_flg as the previous page left it.
        if (likeFlg == 0) {
            like_flg = false;
        } else if (likeFlg == 1) {
            like_flg = true;
        }
        like_count = userLikes;
        likeLayout.setVisibility(View.VISIBLE);
        showLikeBtn = true;
        refreshLikeLayout();
        refreshView();
        // The exif string serves as both the visibility test and the stored exif text.
        initTitleBar(chatModel.getPhotoExif(), chatModel.getPhotoId(), chatModel.getPhotoExif());
    }

    /**
     * 根据是否有传递相册id显示出/隐藏more button
     */
    private void refreshView() {
        // Both ids are required because the more button hands exactly these two to the list
        // screen.
        if (EXTRA_MORE_FLAG) {
            if (EXTRA_GROUP_ID != null && EXTRA_MESSAGE_ID != null) {
                more_button.setVisibility(View.VISIBLE);
            } else {
                more_button.setVisibility(View.GONE);
            }
        } else {
            more_button.setVisibility(View.GONE);
        }
    }

    /**
     * 根据喜欢数和是否被喜欢修改相关显示
     */
    private void refreshLikeLayout() {
        if (like_flg) {
            like.setSelected(true);
        } else {
            like.setSelected(false);
        }
        likeCount.setText(String.valueOf(like_count));
    }

    /**
     * 通过反射直接设置ViewPager的mCurItem
     */
    private void setDefaultItem(int position) {
        // Writes ViewPager's private mCurItem directly, so the pager's stored index already equals
        // position before setCurrentItem runs. Any reflection failure is printed and ignored,
        // leaving setCurrentItem as the only positioning step.
        try {
            Class<?> viewPagerClass = Class.forName("android.support.v4.view.ViewPager");
            Field declaredField = viewPagerClass.getDeclaredField("mCurItem");
            declaredField.setAccessible(true);
            declaredField.setInt(rollpageView.getViewPager(), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示图片并修改相关显示
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showImage() {
        rollpageView.setPlayDelay(-1);
        rollpageView.setHintView(null);
        rollPageViewAdapter = new RollPageViewAdapter(this);
        rollpageView.setAdapter(rollPageViewAdapter);// 设置适配器
        // Each page change copies the selected item into the static current-photo fields, so the
        // like, share and more actions act on it.
        rollpageView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                CURRENT_POSITION = position;
                EXTRA_PHOTO_ID = rollPageViewAdapter.datas.get(position).getPhotoId();
                EXTRA_MESSAGE_ID = rollPageViewAdapter.datas.get(position).getMessageId().toString();
                chatModel = rollPageViewAdapter.datas.get(position);
                EXTRA_CHAT_KBT = rollPageViewAdapter.datas.get(position).getChatKbn();
                EXTRA_EXIF = rollPageViewAdapter.datas.get(position).getPhotoExif();
                // The first page requests older messages ("-1") and the last page requests newer
                // ones ("1"), both anchored at the selected message id. Example: with 10 pages,
                // selecting index 9 calls getData(id of page 9, "1"). With a single page only the
                // "-1" branch runs. getData drops the call if a fetch is already running.
                if (position == 0) {
                    paramCount = "-1";
                    getData(EXTRA_MESSAGE_ID, paramCount);

                } else if (position == rollPageViewAdapter.getCount() - 1) {
                    paramCount = "1";
                    getData(EXTRA_MESSAGE_ID, paramCount);
                }
                getPhotoData();
                initTitleBar(EXTRA_EXIF, EXTRA_PHOTO_ID, EXTRA_EXIF);
                // 请求当前图片信息
                rollPageViewAdapter.loadImage(rollPageViewAdapter.datas.get(position).getMessageId());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Preloaded path: CURRENT_POSITION must be a valid index into tempList, or get throws.
        // chatModel is taken from it before getPhotoData reads it.
        if (tempList != null && tempList.size() >= 1) {
            rollPageViewAdapter.datas.addAll(tempList);
            rollPageViewAdapter.notifyDataSetChanged();
            rollPageViewAdapter.setCurrentPosition(CURRENT_POSITION);
            setDefaultItem(CURRENT_POSITION);
            rollpageView.getViewPager().setCurrentItem(CURRENT_POSITION);
            chatModel = tempList.get(CURRENT_POSITION);
            getPhotoData();
        } else {
            // paramCount is still "0" at this point, so onNext searches the response for
            // EXTRA_MESSAGE_ID to set CURRENT_POSITION.
            getData(EXTRA_MESSAGE_ID, paramCount);
        }

    }

    /**
     * 根据messageid和count判断逻辑走向
     */
    private void getData(final String messageId, final String count) {
        // Only one list request runs at a time. Calls made while one is in flight are dropped, not
        // queued.
        if (isGetMessageIng) {
            isGetMessageIng = false;
            if (messageId == "null" && messageId == null) {
                getData(EXTRA_MESSAGE_ID, paramCount);
            } else {
                getDataFromPos(messageId, count);
            }
        }
    }

    /**
     * 根据messageid和count返回指定数量列表,强制加载图片 count = 0 只有当前数据 count = 1 messageid及其之后的数据 count =
     * -1 messageid及其之前的数据
     */
    private void getDataFromPos(final String messageId, final String count) {
        // The auth code is derived from a fixed API name and the userId. The final "true" is the
        // force-load flag described above.
        String authCd = TouchTeamLab.getAuthCd("DARWIN_API_1030", userId);
        // The request runs on the io scheduler and the results arrive on the main thread, so
        // onNext can touch the adapter and views directly.
        ApiManager
                .chatGroupPhotoList(authCd, token, userId, EXTRA_GROUP_ID, messageId, count, ticket, sessionId, "true")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        isGetMessageIng = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isGetMessageIng = true;
                    }

                    @Override
                    public void onNext(String responseBody) {
                        try {
                            JSONObject jsonResult = new JSONObject(responseBody);
                            int status = jsonResult.optInt("status");
                            JSONObject obj = jsonResult.getJSONObject("results");
                            int code = obj.optInt("resultCd");
                            // Success needs both the body's status 200 and results.resultCd 0.
                            // Anything else shows the body's errorMsg.
                            if (status == 200 && code == 0) {
                                JSONArray list = obj.getJSONArray("list");
                                // This local list holds only the newly received pages. It shadows
                                // the static tempList.
                                ArrayList<ChatGroupMessageObject> tempList = new ArrayList<>();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject object = list.getJSONObject(i);
                                    ChatGroupMessageObject model = new ChatGroupMessageObject();
                                    // A missing or non-numeric messageId makes BigInteger throw.
                                    // The catch below then discards the whole response.
                                    model.setMessageId(new BigInteger(object.optString("messageId")));
                                    // Only the initial "0" fetch locates the starting photo. If no
                                    // id matches, CURRENT_POSITION keeps its previous value.
                                    if ("0".equals(paramCount)) {
                                        if (EXTRA_MESSAGE_ID.equals(object.optString("messageId"))) {
                                            CURRENT_POSITION = i;
                                        }
                                    }
                                    model.setPhotoId(object.optString("photoId"));
                                    String photoUrl = object.optString("photoUrl");
                                    if ((photoUrl != null) && (photoUrl.length() > 0)) {
                                        model.setPhotoUrl(photoUrl);
                                    }
                                    model.setChatKbn(object.optString("chatKbn"));
                                    model.setCreateTime(object.optString("createDatetime"));
                                    model.setUpdateTime(object.optString("updateDatetime"));
                                    // An empty likeFlg or userLikes reads as 0. A non-numeric
                                    // value throws and aborts the batch like a bad messageId.
                                    model.setLikeFlg(TextUtils.isEmpty(object.optString("likeFlg")) ? 0 : Integer.parseInt(object.optString("likeFlg")));
                                    model.setUserLikes(TextUtils.isEmpty(object.optString("userLikes")) ? 0 : Integer.parseInt(object.optString("userLikes")));
                                    model.setWidth(object.optInt("width"));
                                    model.setHeight(object.optInt("height"));
                                    model.setPhotoExif(object.optString("photoExif"));
                                    model.setPhotoUserId(object.optString("photoUserId"));
                                    tempList.add(model);
                                }
                                if (list.length() > 0) {
                                    // Older pages are prepended, so CURRENT_POSITION moves by
                                    // their count to stay on the same photo. Example: 5 pages at
                                    // index 0 and 3 older arrive; the list becomes 8 and
                                    // CURRENT_POSITION 3 is the former first page.
                                    if ("-1".equals(paramCount)) {
                                        CURRENT_POSITION = tempList.size();
                                        tempList.addAll(rollPageViewAdapter.datas);
                                        rollPageViewAdapter.datas.clear();
                                        rollPageViewAdapter.datas.addAll(tempList);
                                    } else if ("1".equals(paramCount)) {
                                        rollPageViewAdapter.datas.addAll(tempList);
                                    } else {
                                        rollPageViewAdapter.datas.addAll(tempList);
                                    }
                                    // The model and the pager's internal index are set to the
                                    // merged position before notifyDataSetChanged and
                                    // setCurrentItem redraw the pages. getPhotoData then shows
                                    // that photo's like state.
                                    chatModel = rollPageViewAdapter.datas.get(CURRENT_POSITION);
                                    setDefaultItem(CURRENT_POSITION);
                                    rollPageViewAdapter.setCurrentPosition(CURRENT_POSITION);
                                    rollPageViewAdapter.notifyDataSetChanged();
                                    rollpageView.getViewPager().setCurrentItem(CURRENT_POSITION);
                                    getPhotoData();
                                } else {
                                    // An empty result means the end of the list was reached.
                                    // Position 0 reports "already the first one"; any other
                                    // position reports "already the last one".
                                    if (CURRENT_POSITION == 0) {
                                        UiUtils.toast(ChatPhotoDetailActivity.this, "已经是第一张了");
                                    } else {
                                        UiUtils.toast(ChatPhotoDetailActivity.this, "已经是最后一张了");
                                    }
                                }
                            } else {
                                Log.e(TAG, jsonResult.optString("errorMsg"));
                                Toast.makeText(instance, jsonResult.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parsing failure is only logged; the adapter and current page
                            // stay as they were.
                            Log.e(TAG, e.getMessage());
                        }

                    }
                });
    }

    /**
     * 添加喜欢
     */
    private void addLike() {
        // clickLikeFlag keeps back presses and page taps from closing the screen until the
        // response. isApiRun makes startLikeAnimation skip new requests until onCompleted or
        // onError.
        clickLikeFlag = true;
        isApiRun = true;
        // The index and photo id are captured now, so a swipe during the request neither updates
        // the wrong item's flag nor reports the wrong id.
        final int requestPosition = CURRENT_POSITION;
        final String requestPhotoId = EXTRA_PHOTO_ID;
        boolean flag = false;
        String photoId = EXTRA_PHOTO_ID;
        // Outside mode "2" the message id is sent as the target, and the flag tells the API so.
        if (!"2".equals(EXTRA_CHAT_KBT)) {
            flag = true;
            photoId = EXTRA_MESSAGE_ID;
        }
        ApiManager.photoLikeAdd(TouchTeamLab.getAuthCd("DARWIN_API_0048", userId), token, userId, photoId, "1", flag, ticket, sessionId).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        isApiRun = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isApiRun = false;
                        clickLikeFlag = false;
                    }

                    @Override
                    public void onNext(String responseBody) {
                        try {
                            JSONObject jsonResult = new JSONObject(responseBody);
                            int status = jsonResult.optInt("status");
                            JSONObject obj = jsonResult.getJSONObject("results");
                            int code = obj.optInt("resultCd");
                            if (status == 200 && code == 0) {
                                int count = obj.optInt("likes");
                                // The visible like_flg and like_count change only if the user is
                                // still on the same page. The item at requestPosition is updated
                                // either way, so its state is right when the user returns to it.
                                if (requestPosition == CURRENT_POSITION) {
                                    like_count = count;
                                    like_flg = true;
                                }
                                rollPageViewAdapter.datas.get(requestPosition).setUserLikes(count);
                                rollPageViewAdapter.datas.get(requestPosition).setLikeFlg(1);
                                // refreshLikeLayout redraws from like_flg and like_count. After a
                                // swipe it shows the current page's values, which this response
                                // did not change.
                                refreshLikeLayout();
                                if (MainActivity.instance != null) {
                                    // The photo id is the one captured when the request was
                                    // sent.
                                    TimelineStatusEvent param = new TimelineStatusEvent(true, String.valueOf(count), requestPhotoId);
                                    MainActivity.instance.changeTimelineLikeData(param);
                                }
                                // clickLikeFlag is cleared on every onNext path and in onError.
                                // onCompleted clears only isApiRun.
                                clickLikeFlag = false;
                            } else {
                                clickLikeFlag = false;
                                Log.e(TAG, jsonResult.optString("errorMsg"));
                            }
                        } catch (Exception e) {
                            clickLikeFlag = false;
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
    }

    /**
     * 取消喜欢
     */
    private void cancelLike() {
        // Same flow as addLike, but it calls the cancel API, sets like_flg false and stores
        // likeFlg 0 on the requested item.
        clickLikeFlag = true;
        isApiRun = true;
        final int requestPosition = CURRENT_POSITION;
        final String requestPhotoId = EXTRA_PHOTO_ID;
        boolean flag = false;
        String photoId = EXTRA_PHOTO_ID;
        // Outside mode "2" the message id is the target, as in addLike.
        if (!"2".equals(EXTRA_CHAT_KBT)) {
            flag = true;
            photoId = EXTRA_MESSAGE_ID;
        }

        ApiManager.photoLikeCancel(TouchTeamLab.getAuthCd("DARWIN_API_0053", userId), token, userId, photoId, flag, ticket, sessionId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                isApiRun = false;
            }

            @Override
            public void onError(Throwable e) {
                isApiRun = false;
                clickLikeFlag = false;
            }

            @Override
            public void onNext(String responseBody) {
                try {
                    JSONObject jsonResult = new JSONObject(responseBody);
                    int status = jsonResult.optInt("status");
                    JSONObject obj = jsonResult.getJSONObject("results");
                    int code = obj.optInt("resultCd");
                    if (status == 200 && code == 0) {
                        int count = obj.optInt("likes");
                        // Only the page still on screen gets the new visible values. The adapter
                        // item at requestPosition is updated regardless.
                        if (requestPosition == CURRENT_POSITION) {
                            like_count = count;
                            like_flg = false;
                        }
                        rollPageViewAdapter.datas.get(requestPosition).setUserLikes(count);
                        rollPageViewAdapter.datas.get(requestPosition).setLikeFlg(0);
                        refreshLikeLayout();
                        // The main screen's timeline receives the unliked state, the new count and
                        // the photo id captured at request time.
                        if (MainActivity.instance != null) {
                            TimelineStatusEvent param = new TimelineStatusEvent(false, String.valueOf(count), requestPhotoId);
                            MainActivity.instance.changeTimelineLikeData(param);
                        }
                        clickLikeFlag = false;
                    } else {
                        clickLikeFlag = false;
                        Log.e(TAG, jsonResult.optString("errorMsg"));
                    }
                } catch (Exception e) {
                    clickLikeFlag = false;
                    Log.e(TAG, e.getMessage());
                }

            }
        });

    }

    /**
     * 点击喜欢后的动画
     *
     * @param like true：已喜欢，要取消喜欢；false：未喜欢，要添加喜欢
     */
    private void startLikeAnimation(boolean like) {
        // Here like is the current state: true sends a cancel and false sends an add. The floating
        // icon's selected state shows the new state. While a request is running, the animation
        // still plays but no second request is sent.
        likeAnimaition.setVisibility(View.VISIBLE);
        if (like) {
            likeAnimaition.setSelected(!like);
            if (!isApiRun) {
                cancelLike();
            }
        } else {
            likeAnimaition.setSelected(!like);
            if (!isApiRun) {
                addLike();
            }
        }
        // Offsets are in dp on top of the icon's current translation: x moves from 5dp to 10dp and
        // y from -10dp to -20dp. Example: at density 3.0 that is 15 to 30 px across and -30 to -60
        // px vertically.
        TranslateAnimation translateAnimation = new TranslateAnimation(likeAnimaition.getTranslationX()
                + (5 * displayMetrics.density), likeAnimaition.getTranslationX() + (10 * displayMetrics.density),
                likeAnimaition.getTranslationY() - (10 * displayMetrics.density),
                likeAnimaition.getTranslationY() - (20 * displayMetrics.density));
        // Grows from half size to 1.1x, pivoting on the horizontal center and the bottom edge,
        // while fading from opaque to transparent.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // The shared duration of 600 ms applies to all three animations in the set.
        animationSet.setDuration(600);
        animationSet.setRepeatCount(1);
        likeAnimaition.setAnimation(animationSet);
        animationSet.startNow();
        likeAnimaition.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a like or cancel request is pending.
        if (!clickLikeFlag) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page timing that onPause ends under the same label.
        StatService.onPageStart(this, "群组照片详细页面");
    }

    @Override
    protected void onDestroy() {
        // Resets the static state so the next launch does not reuse this screen's photo, preloaded
        // list or position.
        chatModel = null;
        tempList.clear();
        CURRENT_POSITION = 0;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "群组照片详细页面");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the more button and like area. Portrait restores the more button through
        // refreshView, and shows the like area only once showLikeBtn is set.
        setTitlebarByOritation(newConfig.orientation);
        imageView.reset();
    }

    /**
     * 根据屏幕方向显示或隐藏titlebar的控件
     *
     * @param orientation 屏幕方向
     */
    private void setTitlebarByOritation(int orientation) {
        // In landscape only the more button and like area are hidden. The share and exif buttons
        // keep their visibility.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            more_button.setVisibility(View.GONE);
            likeLayout.setVisibility(View.GONE);
        } else {
            refreshView();
            if (showLikeBtn)
                likeLayout.setVisibility(View.VISIBLE);
        }
    }
}
