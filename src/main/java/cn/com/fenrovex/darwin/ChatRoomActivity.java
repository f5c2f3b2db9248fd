/*
 * Runs a group chat screen: it loads the group's details, pages through message history, polls
 * every five seconds for new messages, and sends text and photo messages that appear in the list
 * before the server confirms them. All messages live in datas, which backs the list adapter;
 * updateTime holds the oldest and newest update times seen so far, and those serve as the start
 * points for paging, sending and polling. The counters sendMessageCount and deleteMessageCount,
 * together with canGetMessageDifference, decide when loads and polls may run. The usual order is
 * onResume, then refreshData, then getGroupData, then getMessageData, and finally the polling
 * handler. A layout-height listener detects the soft keyboard and animates the header to collapse
 * or expand.
 */
package cn.com.fenrovex.darwin;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.group.adapter.LvAdapterForChatRoom;
import cn.com.fenrovex.darwin.group.bean.ChatGroupMessageObject;
import cn.com.fenrovex.darwin.group.bean.ChatGroupObject;
import cn.com.fenrovex.darwin.group.common.BoldStyleSpan;
import cn.com.fenrovex.darwin.group.view.MyListView;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableSNSShare;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowGalleryStorageList;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowHTML;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.ShareLoadingDialog;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;
import cn.com.fenrovex.darwin.utils.DefaultConfigUtils;
import cn.com.fenrovex.darwin.utils.Fileutils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.StatService;
import com.jakewharton.rxbinding.view.RxView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.UMShareAPI;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatRoomActivity extends BaseActivity {

    /**
     * Keys for the extras read by operationRecevier: the operation code goes under "type" and the
     * photo URL under "data".
     */
    public static String EXTRA_OPERATION_TYPE = "type";
    public static String EXTRA_OPERATION_DATA = "data";
    /**
     * Action string that onCreate registers operationRecevier for; broadcasts with any other
     * action never reach this screen.
     */
    public static final String ACTION_CHAT_ROOM_OPERATION = "cn.com.fenrovex.darwin.ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION";

    /**
     * Operation codes carried in EXTRA_OPERATION_TYPE. The receiver's switch has cases only for
     * sendPhoto and finish, so a refresh code, like any unknown code, falls through without doing
     * anything.
     */
    public interface OperationType {
        int refresh = 1;
        int sendPhoto = 2;
        int finish = 3;
    }

    /**
     * Long-press menu for a chat row. itemFlag 0 inflates the copy-only layout and itemFlag 1
     * inflates the copy-and-delete layout; showCopyPopwin picks the flag and positions the window
     * at the touch point.
     */
    private class copyPopwin extends PopupWindow {
        private copyPopwin(Context context, int itemFlag, int position) {
            super();

            View view = null;
            if (itemFlag == 0) {
                view = View.inflate(context, R.layout.popwin_copy,
                        null);
            } else if (itemFlag == 1) {
                view = View.inflate(context, R.layout.popwin_copy_and_delete,
                        null);
            }

            setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
            setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A transparent background drawable combined with focusable and outside-touchable lets
            // a tap outside the popup dismiss it.
            setBackgroundDrawable(new ColorDrawable(0));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            String comment = "";
            // Text rows (chatKbn "0") copy their comment and every other kind copies the photo
            // URL. If position is past the end of datas, finalComment stays empty and the copy
            // button puts an empty string on the clipboard.
            if (ChatRoomActivity.this.datas.size() > position) {
                if ("0".equals(ChatRoomActivity.this.datas.get(position).getChatKbn())) {
                    comment = ChatRoomActivity.this.datas.get(position).getComment();
                } else {
                    comment = ChatRoomActivity.this.datas.get(position).getPhotoUrl();
                }
            }
            if (itemFlag == 1) {
                TextView delete = (TextView) view.findViewById(R.id.delete);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting resend to 1 shows the row as pending while the delete request is
                        // in flight. deleteMessage removes the row on completion, or puts resend
                        // back to 0 if the request fails.
                        ChatRoomActivity.this.datas.get(position).setResend(1);
                        ChatRoomActivity.this.deleteMessage(position);
                        ChatRoomActivity.this.lvAdapter.notifyDataSetChanged();
                        refreshNoMessageView();
                        copyPopwin.this.dismiss();
                    }
                });
            }

            TextView copy = (TextView) view.findViewById(R.id.copy);
            final String finalComment = comment;
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A copied photo URL lands on the clipboard as plain text. When it is pasted
                    // back into the input, the text watcher detects it and opens copyPhotoPopwin
                    // instead of sending it as text.
                    ClipData clipData = ClipData.newPlainText("content", finalComment);
                    ChatRoomActivity.this.clipboardManager.setPrimaryClip(clipData);
                    copyPopwin.this.dismiss();
                }
            });

        }
    }

    /**
     * Full-screen confirmation shown when a photo link is pasted into the input. It previews the
     * image and, on confirmation, sends it as a photo message.
     */
    private class copyPhotoPopwin extends PopupWindow {
        private copyPhotoPopwin(Context context, String imgUrl) {
            super();

            View view = View.inflate(context, R.layout.popwin_photo_copy,
                    null);

            setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
            setContentView(view);


            // Drops everything from the first "?" on. For example "x/a.jpg?w=10" becomes
            // "x/a.jpg"; input that is null, empty or has no query is left as it is.
            final String oriUrl = !TextUtils.isEmpty(imgUrl) && imgUrl.contains("?") ? imgUrl.substring(0, imgUrl.indexOf("?")) : imgUrl;
            // Only the preview uses the resized URL, sized from copyImgViewCrop (60% of the screen
            // width by 70% of that). The send button posts the bare oriUrl.
            String url = PhotoUrlFormatUtil.photoUrlFormatWidthHeight1(ChatRoomActivity.this, oriUrl, ChatRoomActivity.this.copyImgViewCrop[0], ChatRoomActivity.this.copyImgViewCrop[1]);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            showImage(iv, url);

            TextView cancle = (TextView) view.findViewById(R.id.cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyPhotoPopwin.this.dismiss();
                    // bgBlackLayout is made visible by the input watcher just before this popup
                    // opens, so each button hides it again along with the popup.
                    bgBlackLayout.setVisibility(View.GONE);
                }
            });

            TextView send = (TextView) view.findViewById(R.id.send);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPhoto(oriUrl);
                    copyPhotoPopwin.this.dismiss();
                    bgBlackLayout.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Identity and session values read from the stored "userParams" JSON and UserDAO keys in
     * onCreate; they are passed to every API call.
     */
    private String userId;
    private String token;
    private String userName;
    private int userlevel;
    private String userlevelName;
    private String userImgUrl;
    private JSONObject userInfo;
    private String ticket;
    private String sessionId;
    /**
     * Set in onCreate and cleared in onDestroy; the inner classes and callbacks use it as the
     * Context for dialogs, toasts and loaders.
     */
    private ChatRoomActivity instance;
    private static final String TAG = "CHAT_ROOM";
    public static final String CHAT_GROUP_ID = "CHAT_GROUP_ID";
    /**
     * Adapter backing list in display order, oldest first. The code here changes it only from
     * click handlers, Handler callbacks and subscribers that observe on the main thread.
     */
    private ArrayList<ChatGroupMessageObject> datas;
    private LvAdapterForChatRoom lvAdapter;
    /**
     * When a message is sent while polling is paused, the text is parked in sendMessage with this
     * flag set; the next poll result then sends it for real.
     */
    private boolean needGetHistoryMessage = false;
    private String sendMessage = "";
    private ChatGroupObject groupData;
    public static final String EXTRA_FROM = "extraFrom";
    public static final String EXTRA_IS_PUSH = "isPush";
    private boolean isFromNotification;
    private boolean fromManageJoinGroup;
    /**
     * Number of add-message requests in flight. While it or deleteMessageCount is non-zero,
     * getMessageData and the poll skip their work so that list indexes stay valid.
     */
    private int sendMessageCount = 0;
    /**
     * FIFO of datas indexes for messages that are waiting for a server reply. Each send reply
     * reads the head entry and then removes it.
     */
    private List<Integer> sendPositionList = new ArrayList<>();
    private int deleteMessageCount = 0;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.member_count)
    TextView memberCount;
    @InjectView(R.id.group_memeber_layout)
    View groupMemberLayout;
    /**
     * 添加圈子按钮
     */
    @InjectView(R.id.add_layout)
    LinearLayout add;
    /**
     * 是否可以拉取差异消息
     */
    private boolean canGetMessageDifference = true;
    /**
     * Guards getMessageData so that only one history request runs at a time. It is checked and set
     * under a lock and cleared when that request ends.
     */
    private volatile boolean isRequesting;
    private UserDAO dao;
    private String groupId = null;
    private ImageView backButton;
    private ImageView settingButton;
    private View chatTitleView;
    @InjectView(R.id.group_catagory)
    TextView groupCatagory;
    @InjectView(R.id.head_layout)
    RelativeLayout headLayout;
    @InjectView(R.id.title_layout)
    LinearLayout titleBar;
    private int status_height = 0;
    /**
     * Index 0 holds the oldest update time and index 1 the newest, both maintained by
     * getUpdateTime. Nulling both makes the next history load start from scratch.
     */
    private String updateTime[] = new String[2];
    @InjectView(R.id.lv)
    MyListView listView;
    @InjectView(R.id.bg_black_layout)
    FrameLayout bgBlackLayout;
    @InjectView(R.id.iv)
    ImageView imageView;
    private SweetAlertDialog alertDialog;
    @InjectView(R.id.chatroom_input_container)
    View inputContainer;
    @InjectView(R.id.detail_layout)
    LinearLayout detailLayout;
    @InjectView(R.id.share_layout)
    LinearLayout shareLayout;
    /**
     * Thumbnail sizes in pixels computed in onCreate: the list uses 40% of the screen width and
     * the copy preview 60%.
     */
    private int[] lvImgViewCrop = new int[2];
    private int[] copyImgViewCrop = new int[2];
    private boolean isFirst = true;
    private LoadingDialog loadingDialog;
    /**
     * Updated when the header animation ends. Click handlers check it to wait 500 ms for the
     * keyboard to close before opening another screen.
     */
    public boolean isKeyBoardOn = false;// flag位，记录键盘的状态，打开或关闭
    /**
     * 页面上移标准
     */
    private int limit = 0;
    private float oldY = 0;
    @InjectView((R.id.lv_layout))
    RelativeLayout lvLayout;
    private KeyBoardDisplayChangeUICompact uiCompact = new KeyBoardDisplayChangeUICompact();
    private InputMethodManager inputMethodManager;
    /**
     * onResume fully reloads the group only while this is true. The photo picker, the @ picker and
     * the adapter callback set it to false so that returning from them just resumes polling, and
     * onResume then sets it back to true.
     */
    private boolean isNeedRefresh = true;//判断是不是需要刷新页面，默认刷新

    @InjectView(R.id.no_message)
    TextView no_message;
    // "20"：从最早的消息往前加载并插到列表头部；"-20"：从最新的消息往后加载并追加到列表尾部
    private String loadCount = "20";
    /**
     * Set by the unread badge so that the next "-20" load starts from updateTime[0] (the
     * last-access time) and scrolls to the top. setMessageData clears it after that load.
     */
    private boolean firstGetHistoryMessage = false;
    @InjectView(R.id.cover_view)
    View coverView;
    @InjectView(R.id.et)
    EditText inputView;
    @InjectView(R.id.upload_photo)
    ImageView uploadPhoto;
    @InjectView(R.id.send)
    TextView send;
    @InjectView(R.id.change_layout)
    FrameLayout changeLayout;
    @InjectView(R.id.bottom_layout)
    ViewGroup bottomLayout;
    private ErrorContainerView errorContainerView;
    @InjectView(R.id.error_container)
    FrameLayout error_container;
    /**
     * Derived in setGroupData from the group's flag; when false, the photo chooser disables its
     * "myphoto" source.
     */
    private boolean allowUploadChallengePhoto;
    @InjectView(R.id.tv_no_read_message)
    ImageView tv_no_read_message;
    private ClipboardManager clipboardManager;
    /**
     * Paths appended to the stored page base for the group web pages. The setting format takes, in
     * order, the receive-messages flag, the receive-challenge-photo flag and the group id.
     */
    private static final String GROUP_MEMBER_URL = "index_group.html#group/member/";
    private static final String GROUP_DETAIL_URL = "index_group.html#detail/";
    private static final String GROUP_SETTING_URL_FORMAT = "index_group.html#setting/%s/%s/%s";
    /**
     * Stops onResume from starting more than one refresh. A list request sets it back to 0 when it
     * completes or fails.
     */
    private int requestTime = 0;
    private static final int REQUEST_CODE_AT_USER = 1001;
    /**
     * Always "1" here, set in onCreate and passed through to the group detail request.
     */
    private String isPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen metrics come first because limit, the thumbnail sizes and the title bar margins
        // are all derived from them.
        super.onCreate(savedInstanceState);
        instance = this;
        dao = new UserDAO(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // With a screen 1920 px tall, limit becomes 640, so only height changes larger than 640 px
        // count as the keyboard.
        limit = displayMetrics.heightPixels * 1 / 3;
        // For a screen 1080 px wide: the list thumbnail is 432 by 345 (0.8 × 432 = 345.6,
        // truncated) and the copy preview is 648 by 453.
        lvImgViewCrop[0] = (int) (displayMetrics.widthPixels * 0.4);
        lvImgViewCrop[1] = (int) (lvImgViewCrop[0] * 0.8);
        copyImgViewCrop[0] = (int) (displayMetrics.widthPixels * 0.6);
        copyImgViewCrop[1] = (int) (copyImgViewCrop[0] * 0.7);
        // Any failure, such as missing or malformed "userParams", is swallowed. Fields not yet
        // assigned keep their defaults, null or 0, including ticket and sessionId when the JSON
        // fails to parse.
        try {
            userInfo = new JSONObject(dao.readKey("userParams"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            userName = userInfo.optString("nickName");
            userlevel = userInfo.optInt("stageId");
            userlevelName = userInfo.optString("stageName");
            userImgUrl = userInfo.optString("photoUrl");
            ticket = dao.readKey("ticket");
            sessionId = dao.readKey("sessionId");
        } catch (Exception e) {

        }
        retrieveGroupId();
        setContentView(R.layout.activity_chat_room);
        loadingDialog = new LoadingDialog(instance);
        // The view fields are usable only after setContentView and this inject;
        // initErrorContainer, initTitleBar and initView all rely on them.
        ButterKnife.inject(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        isPush = "1";
        retrieveFrom();
        // initErrorContainer must run before isOffLine, because showErrorView uses the
        // errorContainerView it creates. Loading itself starts from onResume, not here.
        initErrorContainer();
        isOffLine();
        initTitleBar();
        initView();
        // On API 33 and later the receiver is registered as not exported. Older versions instead
        // require the sender to hold the chat-room-operation permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(operationRecevier, new IntentFilter(ACTION_CHAT_ROOM_OPERATION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(operationRecevier, new IntentFilter(ACTION_CHAT_ROOM_OPERATION), Manifest.permission.CHAT_ROOM_OPERATION, null);
        }
        H5StatisticsUtil.addStatistic(this, "群组聊天");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        retrieveGroupId();
        retrieveFrom();
        initTitleBar();
    }

    /**
     * Keeps the previous groupId when the intent has no "groupId" extra, so onNewIntent without
     * that extra stays in the same group.
     */
    private void retrieveGroupId() {
        String groupIdStr = getIntent().getStringExtra("groupId");
        if (groupIdStr != null) {
            groupId = groupIdStr;
        }
    }

    /**
     * Any non-empty EXTRA_FROM value counts as opened from a notification. This flag and
     * fromManageJoinGroup make finishAct just call finish.
     */
    private void retrieveFrom() {
        if (getIntent() != null) {
            isFromNotification = !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_FROM));
            fromManageJoinGroup = getIntent().getBooleanExtra("fromManageJoinGroup", false);
        }
    }

    /**
     * Builds a fresh title view each call and replaces the previous one held in chatTitleView, so
     * calling it again from onNewIntent does not stack bars. The wide left and right frames
     * forward their taps to the back and setting buttons, using callOnClick on API 15 and later.
     */
    private void initTitleBar() {
        View titleView = getLayoutInflater().inflate(R.layout.title_bar_chat_room, null);
        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(titleViewParams);
        titleView.setBackgroundResource(R.color.transparent_color);

        FrameLayout leftSupport = (FrameLayout) titleView.findViewById(R.id.left_support);
        leftSupport.setClickable(true);
        leftSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    backButton.callOnClick();
                }
            }
        });
        backButton = (ImageView) titleView.findViewById(R.id.back_button);
        // 15 dp converted to pixels, for example 45 px at density 3, for the back button's left
        // margin.
        int lip = (int) (15 * displayMetrics.density);
        FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        backButtonParams.setMargins(lip, 0, 0, 0);
        backButton.setLayoutParams(backButtonParams);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyBoard(false);
                finishAct();
            }
        });

        FrameLayout rightSupport = (FrameLayout) titleView.findViewById(R.id.right_support);
        rightSupport.setClickable(true);
        rightSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    settingButton.callOnClick();
                }
            }
        });
        settingButton = (ImageView) titleView.findViewById(R.id.setting_button);
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setKeyBoard(false);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", "nativeUrl");
                map.put("title", "群组编辑");
                map.put(getResources().getString(R.string.show_page_has_toolbar), true);
                // ownerUserId stays null until the group detail arrives, so a tap before then does
                // nothing beyond hiding the keyboard.
                if (groupData.getOwnerUserId() == null) {
                    return;
                }
                // The owner gets the edit page. Other users get the setting page, with empty flags
                // sent as "0"; for example flags "1" and "" in group 42 give
                // "index_group.html#setting/1/0/42".
                if (groupData.getOwnerUserId().compareTo(new BigInteger(userId)) == 0) {
                    map.put("url", "index_group.html#edit/" + groupData.getCategoryId() + "/" + groupId);
                } else {
                    map.put("url", String.format(GROUP_SETTING_URL_FORMAT, TextUtils.isEmpty(groupData.getReceiveMessagesFlg()) ? "0" : groupData.getReceiveMessagesFlg(), TextUtils.isEmpty(groupData.getReceiveChallengePhotoFlg()) ? "0" : groupData.getReceiveChallengePhotoFlg(), groupId));
                }

                Runnable runner = new RunnableShowHTML(instance, new JSONObject(map));
                runOnUiThread(runner);
            }
        });

        if (chatTitleView != null) {
            titleBar.removeView(chatTitleView);
        }
        chatTitleView = titleView;
        titleBar.addView(titleView);
    }


    /**
     * Filled in onCreate before any method that converts dp or computes sizes reads it.
     */
    private DisplayMetrics displayMetrics;

    /**
     * 最小的headlayout高度（dp）
     */
    private static final float MIN_HEADLAYOUT_HEIGHT = 35.5f;

    private void initView() {
        // Starts from an empty group and an empty list, with header widgets hidden until
        // setGroupData and refreshView fill them in.
        groupData = new ChatGroupObject();
        datas = new ArrayList<>();
        groupCatagory.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        memberCount.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        add.setOnClickListener(addButtonClickListener);
        title.setOnClickListener(gotoChatDetailAction);
        memberCount.setOnClickListener(gotoChatDetailAction);
        detailLayout.setOnClickListener(gotoChatDetailAction);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setKeyBoard(false);
                    // The share URL and title come from stored config, falling back to the bundled
                    // defaults, and the group id is appended to the URL. "${groupName}" and
                    // "${user}" in the title are replaced; for example "Join ${groupName}" for
                    // group "Runners" becomes "Join Runners".
                    String shareUrl = dao.readKey("group_sp_page_url");
                    if (TextUtils.isEmpty(shareUrl)) {
                        shareUrl = DefaultConfigUtils.readKey(ChatRoomActivity.this, "group_sp_page_url");
                    }
                    shareUrl = shareUrl + groupId;
                    String shareTitle = dao.readKey("group_share_title");
                    if (TextUtils.isEmpty(shareTitle)) {
                        shareTitle = DefaultConfigUtils.readKey(ChatRoomActivity.this, "group_share_title");
                    }
                    if (shareTitle != null) {
                        shareTitle = shareTitle.replace("${groupName}", groupData.getTitle() == null ? "" : groupData.getTitle()).replace("${user}", userName);
                    }
                    JSONObject shareToApiMap = new JSONObject();
                    shareToApiMap.put("type", "group");
                    shareToApiMap.put("token", token);
                    shareToApiMap.put("userId", userId);
                    shareToApiMap.put("uuid", "0");
                    shareToApiMap.put("groupId", groupId);
                    shareToApiMap.put("groupName", groupData.getTitle());

                    JSONObject contentMap = new JSONObject();
                    contentMap.put("shareText", shareUrl);
                    contentMap.put("shareTitle", shareTitle);
                    contentMap.put("shareToApi", shareToApiMap);
                    contentMap.put("shareThumbnailUrl", groupData.getGroupImgUrl());
                    JSONArray platforms = new JSONArray();
                    platforms.put("wechatzone");
                    platforms.put("wechat");
                    platforms.put("weibo");
                    platforms.put("qq");
                    platforms.put("qzone");
                    platforms.put("follower");
                    JSONObject obj = new JSONObject();
                    obj.put("vendor", "showSpan");
                    obj.put("report", false);
                    obj.put("platforms", platforms);
                    obj.put("content", contentMap);
                    Runnable runner = new RunnableSNSShare(instance, obj);
                    runOnUiThread(runner);
                } catch (Exception e) {
                    Log.e(MyApplication.TAG, "", e);
                }
            }
        });
        // The adapter holds the same datas reference, so every change below only needs a notify
        // call. Its isRefreshData callback clears isNeedRefresh so that coming back from a screen
        // it opened skips the full reload.
        lvAdapter = new LvAdapterForChatRoom(this, datas, instance, userId, lvImgViewCrop);
        lvAdapter.setSetData(new LvAdapterForChatRoom.SetData() {
            @Override
            public void isRefreshData() {
                isNeedRefresh = false;
            }
        });
        listView.setAdapter(lvAdapter);
        // Both pull directions start disabled; setMessageData turns them on once pages of messages
        // come back.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pulling down fetches older messages ("20", prepended) and pulling up fetches
                // newer ones ("-20", appended). Each starts from the matching updateTime bound.
                loadCount = "20";
                getMessageData();
            }

            @Override
            public void onLoadMore() {
                loadCount = "-20";
                getMessageData();
            }
        });

        // A drag of more than 10 px between consecutive events hides the keyboard. Returning false
        // lets the list still handle the scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            float oldY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(oldY - event.getY()) > 10) {
                    setKeyBoard(false);
                }
                oldY = event.getY();
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the unread badge once the user has scrolled back to where unread messages
                // begin. All rows fitting on screen counts as reached. Otherwise the first visible
                // row's time, or the row above it near the end of the list, is compared with the
                // last-access time by isToOldest.
                if (datas != null && datas.size() > 0) {
                    boolean result = false;
                    if (visibleItemCount == totalItemCount) {
                        result = true;
                    } else {
                        String firstAbove = null;
                        if (firstVisibleItem > 0 && firstVisibleItem <= datas.size()) {
                            firstAbove = datas.get(firstVisibleItem - 1).getCreateTime();
                        }
                        String compareTime = "";
                        if (firstVisibleItem == totalItemCount - 2) {
                            if (firstVisibleItem > 1) {
                                firstAbove = datas.get(firstVisibleItem - 2).getCreateTime();
                                compareTime = datas.get(firstVisibleItem - 1).getCreateTime();
                            }
                        } else if (firstVisibleItem < datas.size()) {
                            compareTime = datas.get(firstVisibleItem).getCreateTime();
                        }
                        if (!TextUtils.isEmpty(groupData.getLastAccessTime()) && !TextUtils.isEmpty(compareTime)) {
                            result = isToOldest(compareTime, firstAbove);
                        }
                    }
                    if (tv_no_read_message.getVisibility() == View.VISIBLE && result) {
                        tv_no_read_message.setVisibility(View.GONE);
                    }
                }
            }
        });
        // coverView is shown only for isMember 1, the non-member state in refreshView, so its tap
        // explains that the user cannot post.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new SweetAlertDialog(instance, SweetAlertDialog.ERROR_TYPE);
                alertDialog.setTitleText(getResources().getString(R.string.error_is_not_group_member));
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Deleting inside an "@name" token returns early, so no send, paste or picker
                // logic runs. The scan stops at the first space: in "hi @An" it finds '@' and
                // returns, while in "hi An" it hits the space and continues.
                if (cs != null) {
                    String text = cs.toString();
                    if (before > 0 && !text.endsWith("@")) {
                        Log.i("tag", text);
                        int atUserStartIndex = -1;
                        for (int i = text.length() - 1; i >= 0; i--) {
                            char ch = text.charAt(i);
                            if (ch == ' ') {
                                break;
                            }
                            if (ch == '@') {
                                atUserStartIndex = i;
                                break;
                            }
                        }
                        if (atUserStartIndex != -1) {
                            return;
                        }
                    }
                    showSoftInput();
                    // The inserted text. A lone newline from the Enter key sends the whole input
                    // with every newline removed.
                    String str = cs.toString().substring(start, start + count);
                    if ("\n".equals(str)) {
                        String content = inputView.getText().toString().replaceAll("\n", "");
                        sendMessage(content);
                    } else {
                        // Pasted text containing the image-path marker clears the input and opens
                        // copyPhotoPopwin, built from the clipboard's first item, instead of
                        // leaving the link as text.
                        if (String.valueOf(cs).contains("aliyuncs.com/img/") && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                            inputView.setText("");
                            setKeyBoard(false);
                            int[] location = new int[2];
                            getCurrentFocus().getLocationOnScreen(location);
                            String comment = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                            copyPhotoPopwin popwin = new copyPhotoPopwin(instance, comment);
                            bgBlackLayout.setVisibility(View.VISIBLE);
                            popwin.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);
                        }
                        // Typing "@" as an insertion (before == 0) opens the member picker. Its
                        // result is appended in onActivityResult, and isNeedRefresh stays false so
                        // that returning does not reload.
                        if (before == 0 && text.endsWith("@") && groupId != null) {
                            isNeedRefresh = false;
                            Intent intent = new Intent(ChatRoomActivity.this, ChatRoomAtUserActivity.class);
                            intent.putExtra("groupId", groupId);
                            startActivityForResult(intent, REQUEST_CODE_AT_USER);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts in keyboard-closed mode, with send hidden and the photo button shown, until
        // headLayoutMoveAnimation switches them.
        showSendButton(false);

        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyBoard(false);
                // Opens the photo chooser with four sources. The chosen photo comes back through
                // operationRecevier as a sendPhoto broadcast rather than as a return value.
                JSONArray item = new JSONArray();
                item.put("local");
                item.put("myphoto");
                item.put("darwin");
                item.put("camera");
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("item", item);
                    obj.put("register", "0");
                    obj.put("fromChatRomm", "y");
                    JSONObject param = new JSONObject();
                    param.put("myPhotoShowType", "fromChatRoom");
                    param.put("darwinPhotoShowType", "darwinPhotoShowType-fromChatRoom");
                    obj.put("params", param);
                    // When the group disallows challenge photos, the "myphoto" source is disabled
                    // and shows the explanatory string.
                    if (!allowUploadChallengePhoto) {
                        JSONObject disableSelection = new JSONObject();
                        try {
                            disableSelection.put("myphoto", getString(R.string.chat_upload_challenge_photo_forbid));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        obj.put("disableSelection", disableSelection);
                    }
                    Runnable runner = new RunnableShowGalleryStorageList(ChatRoomActivity.this, obj, null);
                    runOnUiThread(runner);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
                // throttleFirst drops taps within 500 ms of an accepted one. Taps at 0, 200 and
                // 600 ms send twice, at 0 and 600.
                RxView.clicks(send).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object object) {
                        sendMessage(inputView.getText().toString());
                    }
                });
        // Height changes of this container drive keyboard detection in layoutChangeListener.
        changeLayout.addOnLayoutChangeListener(layoutChangeListener);
        tv_no_read_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters history browsing: polling stops and the list is emptied. Both time bounds
                // are seeded with the last-access time, and a "-20" load with
                // firstGetHistoryMessage fetches messages from that point on.
                canGetMessageDifference = false;
                firstGetHistoryMessage = true;
                tv_no_read_message.setVisibility(View.GONE);
                datas.clear();
                lvAdapter.notifyDataSetInvalidated();
                updateTime[0] = null;
                updateTime[1] = null;
                getUpdateTime(groupData.getLastAccessTime());
                loadCount = "-20";
                getMessageData();
            }
        });
    }

    private void showSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 获取圈子详情
     */
    private void getGroupData() {
        // Fetches group details. On success it rebuilds groupData, refreshes the header, loads
        // messages and one second later restarts polling. The loading dialog closes 500 ms after
        // completion, or at once on error, and only while the activity is not destroyed.
        if (isFirst) {
            loadingDialog.show();
        }
        ApiManager.chatGroupDetail(TouchTeamLab.getAuthCd("DARWIN_API_1020", userId), token, userId, groupId, isPush, ticket, sessionId, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed() && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDestroyed() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            int status = jsonResult.optInt("status");
                            JSONObject obj = jsonResult.getJSONObject("results");
                            int resultCd = obj.optInt("resultCd");
                            if (status == 200 && resultCd == 0) {
                                // The ids are parsed with new BigInteger; an empty or non-numeric
                                // value throws and lands in the catch below, which only logs it.
                                groupData = new ChatGroupObject();
                                groupData.setIsMember(obj.optInt("isMember"));
                                groupData.setGroupId(new BigInteger(obj.optString("groupId")));
                                groupData.setTitle(obj.optString("title"));
                                groupData.setCategoryId(obj.optString("categoryId"));
                                groupData.setCategoryName(obj.optString("categoryName"));
                                groupData.setGroupImgUrl(obj.optString("groupImgUrl"));
                                groupData.setDescription(obj.optString("description"));
                                groupData.setMemberCnt(obj.optInt("memberCnt"));
                                groupData.setOwnerUserId(new BigInteger(obj.optString("ownerUserId")));
                                groupData.setReceiveMessagesFlg(obj.optString("receiveMessagesFlg"));
                                groupData.setReceiveChallengePhotoFlg(obj.optString("receiveChallengePhotoFlg"));
                                groupData.setAllowChallengePhotoFlg(obj.optString("allowChallengePhotoFlg"));
                                groupData.setIsAllowJoined(obj.optString("isAllowJoined"));
                                groupData.setUnreadMessageFlg(obj.optString("unreadMessageFlg"));
                                groupData.setLastAccessTime(obj.optString("lastAccessTime"));
                                // setGroupData must run before getMessageData, because the list's
                                // scroll listener and the unread badge read groupData's
                                // last-access time.
                                setGroupData();
                                getMessageData();
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The one-second delay lets the first history page start
                                        // before polling resumes; message 0 schedules the first
                                        // poll five seconds later.
                                        canGetMessageDifference = true;
                                        handler.sendEmptyMessage(0);
                                    }
                                }, 1000);
                            } else if (status == 401) {
                                // 401 posts a logout event and closes this screen five seconds
                                // later through finishAct.
                                EventBus.getDefault().post(new LogoutEvent());
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishAct();
                                    }
                                }, 5000);
                            } else {
                                Log.e(TAG, jsonResult.optString("errorMsg"));
                                // Only error type "ERR006" gets a dialog whose confirm closes the
                                // screen; other errors show a toast and stay.
                                if ("ERR006".equals(jsonResult.optString("errorType"))) {
                                    alertDialog = new SweetAlertDialog(instance, SweetAlertDialog.ERROR_TYPE);
                                    alertDialog.setTitleText(jsonResult.optString("errorMsg"));
                                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            finishAct();
                                        }
                                    });
                                    alertDialog.show();
                                } else {
                                    Toast.makeText(instance, jsonResult.optString("errorMsg"), Toast
                                            .LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
    }

    private void setGroupData() {
        // Challenge photos are allowed when the flag is empty or "0"; any other value disables
        // that chooser source.
        allowUploadChallengePhoto = TextUtils.isEmpty(groupData.getAllowChallengePhotoFlg()) || "0".equals(groupData.getAllowChallengePhotoFlg());
        title.setText(groupData.getTitle());
        SpannableStringBuilder style = new SpannableStringBuilder(title.getText());
        // Bolds the whole title. optString returns "" for a missing title, so the span covers zero
        // characters in that case.
        style.setSpan(new BoldStyleSpan(0), 0, groupData.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(style);
        memberCount.setText(getMemberCount());
        groupCatagory.setText(groupData.getCategoryName());
        showImage(imageView, groupData.getGroupImgUrl());
        refreshView();
    }

    private String getMemberCount() {
        // Formats the member count. For example 9999 gives "9999", 12000 gives "12k", 12345 gives
        // "12k+", 99000 gives "99k" and 99001 gives "99k+". The result is wrapped in full-width
        // parentheses with 人.
        String count = null;
        if (groupData.getMemberCnt() < 10000) {
            count = String.valueOf(groupData.getMemberCnt());
        } else if (groupData.getMemberCnt() > 99000) {
            count = "99k+";
        } else {
            count = String.valueOf(groupData.getMemberCnt() / 1000) + "k";
            if (groupData.getMemberCnt() % 1000 != 0) {
                count = count + "+";
            }
        }
        return "（" + count + "人）";
    }


    /**
     * 获取消息
     */
    private void getMessageData() {
        // Skipped while sends or deletes are pending, because inserting a page would shift the
        // indexes held in sendPositionList.
        if (sendMessageCount != 0 || deleteMessageCount != 0) {
            return;
        }
        // Check-and-set under the activity's lock, so a second pull while a request runs returns
        // immediately.
        synchronized (this) {
            if (isRequesting) {
                return;
            } else {
                isRequesting = true;
            }
        }
        String startTime = "";
        // Older pages start from the oldest known time and newer pages from the newest, except
        // that the first history load starts from updateTime[0], which the badge seeded with the
        // last-access time.
        if ("20".equals(loadCount)) {
            startTime = updateTime[0];
        } else if ("-20".equals(loadCount)) {
            startTime = updateTime[1];
            if (firstGetHistoryMessage) {
                startTime = updateTime[0];
            }
        }
        final String finalStartTime = startTime;
        ApiManager.chatMessageList(TouchTeamLab.getAuthCd("DARWIN_API_1033", userId), token, userId, groupId, startTime, ticket, sessionId, loadCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Both end callbacks stop the pull indicators, release isRequesting and
                        // reset requestTime so that the next onResume may refresh again.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        isRequesting = false;
                        requestTime = 0;
                    }

                    @Override
                    public void onError(Throwable e) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        isRequesting = false;
                        requestTime = 0;
                    }

                    @Override
                    public void onNext(String result) {
                        // Checked again here because a send may have started while the request was
                        // running.
                        if (sendMessageCount != 0 || deleteMessageCount != 0) {
                            return;
                        }
                        // An empty or null start time means this is a first page, so the old list
                        // is dropped before the page is merged.
                        if (TextUtils.isEmpty(finalStartTime)) {
                            datas.clear();
                            lvAdapter.notifyDataSetInvalidated();
                        }
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            int status = jsonResult.optInt("status");
                            JSONObject obj = jsonResult.getJSONObject("results");
                            int resultCd = obj.optInt("resultCd");
                            if (status == 200 && resultCd == 0) {
                                setMessageData(obj);
                            } else {
                                Log.e(TAG, jsonResult.optString("errorMsg"));
                                Toast.makeText(ChatRoomActivity.this.getApplicationContext(), jsonResult.optString
                                        ("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Applies one page of history. It first removes rows whose ids appear in delMessageList with
     * deleteFlg "1" (first match only), then parses messageList and widens the time bounds. A
     * "-20" page is appended and a "20" page is prepended; for example [C, D] plus an older page
     * [A, B] becomes [A, B, C, D].
     */
    private void setMessageData(JSONObject obj) {
        try {
            JSONArray delMessageList = obj.getJSONArray("delMessageList");
            JSONArray messageList = obj.getJSONArray("messageList");
            if (delMessageList.length() > 0 || messageList.length() > 0) {
                for (int i = 0; i < delMessageList.length(); i++) {
                    JSONObject object = delMessageList.getJSONObject(i);
                    if ("1".equals(object.optString("deleteFlg"))) {
                        String messageId = object.optString("messageId");
                        for (int j = 0; j < datas.size(); j++) {
                            ChatGroupMessageObject dataBean = datas.get(j);
                            if (messageId.equals(String.valueOf(dataBean.getMessageId()))) {
                                datas.remove(j);
                                break;
                            }
                        }
                    }
                }

                List<ChatGroupMessageObject> tempList = new ArrayList<>();
                for (int i = 0; i < messageList.length(); i++) {
                    JSONObject object = messageList.getJSONObject(i);
                    ChatGroupMessageObject messageObj = new ChatGroupMessageObject();
                    messageObj.setMessageId(new BigInteger(object.optString("messageId")));
                    messageObj.setUserId(new BigInteger(object.optString("userId")));
                    messageObj.setUserName(object.optString("userName"));
                    String userIcon = object.optString("userIcon");
                    messageObj.setUserIcon(userIcon);
                    messageObj.setUserLevel(object.optInt("userLevel"));
                    messageObj.setUserLevelName(object.optString("userLevelName"));
                    messageObj.setChatKbn(object.optString("chatKbn"));
                    messageObj.setComment(object.optString("comment"));
                    messageObj.setPhotoId(object.optString("photoId"));
                    messageObj.setChallengeId(object.optString("challengeId"));
                    messageObj.setChallengeName(object.optString("challengeName"));
                    String photoUrl = object.optString("photoUrl");
                    messageObj.setPhotoUrl(photoUrl);
                    messageObj.setGroupId(new BigInteger(groupId));
                    messageObj.setCreateTime(object.optString("createTime"));
                    messageObj.setUpdateTime(object.optString("updateTime"));
                    getUpdateTime(messageObj.getUpdateTime());
                    tempList.add(messageObj);
                }
                if ("-20".equals(loadCount)) {
                    datas.addAll(tempList);
                } else if ("20".equals(loadCount)) {
                    tempList.addAll(datas);
                    datas.clear();
                    lvAdapter.notifyDataSetInvalidated();
                    datas.addAll(tempList);
                } else {
                    datas.addAll(tempList);
                }
                lvAdapter.notifyDataSetChanged();
            }

            // "-20" pages normally jump to the bottom, while the first history load scrolls to the
            // top instead. A "20" page selects the index equal to the page size, which keeps the
            // previously first row in place after the prepend.
            if ("-20".equals(loadCount)) {
                if (datas.size() > 0 && !firstGetHistoryMessage) {
                    listView.setSelection(datas.size());
                }
                if (firstGetHistoryMessage) {
                    listView.smoothScrollToPosition(0);
                    firstGetHistoryMessage = false;
                }
            } else {
                if (messageList.length() > 0) {
                    listView.setSelection(messageList.length());
                }
            }
            // A non-empty page in history mode enables both pulls. An empty "20" page means
            // nothing older remains, so pull-down is disabled. An empty "-20" page means the list
            // has caught up, so pull-up is disabled and polling resumes.
            if (messageList.length() > 0) {
                if (!canGetMessageDifference) {
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadEnable(true);
                }
                if ("20".equals(loadCount)) {
                    listView.setPullRefreshEnable(true);
                }
            } else {
                if ("20".equals(loadCount)) {
                    listView.setPullRefreshEnable(false);
                }
                if ("-20".equals(loadCount)) {
                    listView.setPullLoadEnable(false);
                    canGetMessageDifference = true;
                    handler.sendEmptyMessage(0);
                }
            }
            refreshNoMessageView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void sendMessage(String content) {
        // In history mode the text is parked in sendMessage and a posted task resets the list and
        // bounds and re-enables polling. The poll result then calls this method again, now in live
        // mode, with the parked text.
        if (!canGetMessageDifference) {
            needGetHistoryMessage = true;
            sendMessage = content;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateTime[0] = null;
                    updateTime[1] = null;
                    datas.clear();
                    lvAdapter.notifyDataSetInvalidated();
                    loadCount = "20";
                    canGetMessageDifference = true;
                    handler.sendEmptyMessage(0);
                    if (tv_no_read_message.getVisibility() == View.VISIBLE) {
                        tv_no_read_message.setVisibility(View.GONE);
                    }
                }
            });
        } else {

            // Input made only of spaces is rejected: "   " becomes "" after removing spaces, so
            // the input is cleared and a toast is shown.
            if (content.length() > 0 && content.replace(" ", "").length() > 0) {
                /*发送消息先更新界面*/
                ChatGroupMessageObject obj = new ChatGroupMessageObject();
                obj.setChatKbn("0");
                obj.setComment(content);
                obj.setUserId(new BigInteger(userId));
                obj.setGroupId(new BigInteger(groupId));
                obj.setUserName(userName);
                obj.setUserLevel(userlevel);
                obj.setUserLevelName(userlevelName);
                obj.setUserIcon(userImgUrl);
                obj.setResend(1);

                datas.add(obj);
                sendPositionList.add(datas.size() - 1);
                sendMessage(obj);
                //刷新界面
                lvAdapter.notifyDataSetChanged();
                refreshNoMessageView();
                inputView.setText("");
                listView.setSelection(datas.size());
            } else {
                inputView.setText("");
                Toast.makeText(instance, getResources().getString(R.string.error_empty_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendMessage(ChatGroupMessageObject obj) {
        // Sends one queued message. Passing updateTime[1] lets the reply also carry any newer
        // messages from others, which are merged here. This code uses resend 1 while pending, 0
        // once confirmed and -1 on failure.
        sendMessageCount++;
        ApiManager.chatMessageAdd(TouchTeamLab.getAuthCd("DARWIN_API_1014", userId), token, userId, groupId, obj.getChatKbn(), obj.getComment(), obj.getPhotoUrl(), updateTime[1], obj.getPhotoId(), ticket, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // An Rx stream ends with either onCompleted or onError, never both, so
                        // each request removes exactly one queue entry.
                        sendMessageCount--;
                        sendPositionList.remove(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendMessageCount--;
                        // On a failure the head row is marked -1 so that it shows as failed, and
                        // its entry is removed; the guard skips this if the list has shrunk below
                        // that index.
                        if (sendPositionList != null && sendPositionList.size() > 0 && sendPositionList.get(0) < datas.size()) {
                            datas.get(sendPositionList.get(0)).setResend(-1);
                            sendPositionList.remove(0);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvAdapter.notifyDataSetChanged();
                                refreshNoMessageView();
                                listView.smoothScrollToPosition(datas.size());
                            }
                        });
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            int status = jsonResult.optInt("status");
                            JSONObject obj = jsonResult.getJSONObject("results");
                            int resultCd = obj.optInt("resultCd");
                            if (status == 200 && resultCd == 0) {
                                JSONObject message = obj.getJSONObject("message");
                                // The queue head is the optimistic row for this request; it
                                // receives the server's id, profile fields and update time, and
                                // the newest bound moves forward.
                                datas.get(sendPositionList.get(0)).setMessageId(new BigInteger(message.optString("messageId")));
                                datas.get(sendPositionList.get(0)).setUserName(message.optString("userName"));
                                String userIcon = message.optString("userIcon");
                                datas.get(sendPositionList.get(0)).setUserIcon(userIcon);
                                datas.get(sendPositionList.get(0)).setUserLevel(message.optInt("userLevel"));
                                datas.get(sendPositionList.get(0)).setUserLevelName(message.optString("userLevelName"));
                                datas.get(sendPositionList.get(0)).setUpdateTime(message.optString("updateTime"));
                                datas.get(sendPositionList.get(0)).setResend(0);
                                getUpdateTime(message.optString("updateTime"));

                                JSONArray messageList = obj.getJSONArray("messageList");
                                for (int i = 0; i < messageList.length(); i++) {
                                    JSONObject object = messageList.getJSONObject(i);
                                    ChatGroupMessageObject messageObj = new ChatGroupMessageObject();
                                    messageObj.setMessageId(new BigInteger(object.optString("messageId")));
                                    messageObj.setUserId(new BigInteger(object.optString("userId")));
                                    messageObj.setUserName(object.optString("userName"));
                                    userIcon = object.optString("userIcon");
                                    messageObj.setUserIcon(userIcon);
                                    messageObj.setUserLevel(object.optInt("userLevel"));
                                    messageObj.setUserLevelName(object.optString("userLevelName"));
                                    messageObj.setChatKbn(object.optString("chatKbn"));
                                    messageObj.setComment(object.optString("comment"));
                                    messageObj.setPhotoId(object.optString("photoId"));
                                    messageObj.setChallengeId(object.optString("challengeId"));
                                    messageObj.setChallengeName(object.optString("challengeName"));
                                    String photoUrl = object.optString("photoUrl");
                                    messageObj.setPhotoUrl(photoUrl);
                                    messageObj.setGroupId(new BigInteger(groupId));
                                    messageObj.setCreateTime(object.optString("createTime"));
                                    messageObj.setUpdateTime(object.optString("updateTime"));
                                    messageObj.setDeleteFlg(object.optString("deleteFlg"));
                                    // Rows flagged deleted are removed by id, scanning from the
                                    // end. Other users' messages are appended, and the user's own
                                    // messages are skipped because the optimistic row already
                                    // shows them.
                                    if ("1".equals(messageObj.getDeleteFlg())) {
                                        for (int j = datas.size() - 1; j >= 0; j--) {
                                            if (messageObj.getMessageId().equals(datas.get(j).getMessageId())) {
                                                datas.remove(j);
                                                break;
                                            }
                                        }
                                    } else if (!messageObj.getUserId().toString().equals(userId)) {
                                        datas.add(messageObj);
                                    }
                                    getUpdateTime(messageObj.getUpdateTime());
                                }

                                lvAdapter.notifyDataSetChanged();
                                refreshNoMessageView();
                                // Auto-scrolls only if the last visible row was the list's end
                                // before these messages were added, so a user reading older
                                // messages is not pulled down.
                                if (messageList.length() > 0 && listView.getLastVisiblePosition() == datas.size() - messageList.length()) {
                                    listView.smoothScrollToPosition(datas.size());
                                }
                            } else {
                                Log.e(TAG, jsonResult.optString("errorMsg"));
                                Toast.makeText(instance, jsonResult.optString("errorMsg"), Toast
                                        .LENGTH_SHORT).show();
                                // A non-success reply marks the row failed here, and the queue
                                // entry is removed when onCompleted follows.
                                datas.get(sendPositionList.get(0)).setResend(-1);
                                lvAdapter.notifyDataSetChanged();
                                refreshNoMessageView();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            if (sendPositionList != null && sendPositionList.size() > 0 && sendPositionList.get(0) < datas.size()) {
                                datas.get(sendPositionList.get(0)).setResend(-1);
                            }
                            lvAdapter.notifyDataSetChanged();
                            refreshNoMessageView();
                        }
                    }
                });
    }

    private void deleteMessage(final int position) {
        // Keeps the message object rather than its index, so the row is still removed correctly if
        // other rows shift before the reply arrives. While deleteMessageCount is above zero, loads
        // and polls skip.
        deleteMessageCount++;
        final ChatGroupMessageObject target = datas.get(position);
        String messageId = String.valueOf(datas.get(position).getMessageId());
        ApiManager.chatMessageDel(TouchTeamLab.getAuthCd("DARWIN_API_1015", userId), token, userId,
                groupId, messageId, ticket, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        deleteMessageCount--;
                        datas.remove(target);
                        lvAdapter.notifyDataSetChanged();
                        refreshNoMessageView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        deleteMessageCount--;
                        // A failed delete puts the row back to its normal state, undoing the
                        // pending mark set by the popup.
                        target.setResend(0);
                        lvAdapter.notifyDataSetChanged();
                        refreshNoMessageView();
                    }

                    @Override
                    public void onNext(String result) {

                    }
                });
    }

    private void refreshNoMessageView() {
        if (datas.size() == 0) {
            no_message.setVisibility(View.VISIBLE);
        } else {
            no_message.setVisibility(View.GONE);
        }
    }

    private void refreshView() {
        groupCatagory.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        memberCount.setVisibility(View.VISIBLE);


        // isMember 0 is the member state here: the join button and the input cover are hidden.
        // isMember 1 shows both. Any other value leaves them as they were.
        if (groupData.getIsMember() == 0) {
            add.setVisibility(View.GONE);
        } else if (groupData.getIsMember() == 1) {
            add.setVisibility(View.VISIBLE);
        }

        if (groupData.getIsMember() == 0) {
            coverView.setVisibility(View.GONE);
        } else if (groupData.getIsMember() == 1) {
            coverView.setVisibility(View.VISIBLE);
        }


        // Unread flag "1" shows the jump-to-unread badge; an empty flag or any other number hides
        // it.
        if (!TextUtils.isEmpty(groupData.getUnreadMessageFlg()) && 1 == Integer.parseInt(groupData.getUnreadMessageFlg())) {
            tv_no_read_message.setVisibility(View.VISIBLE);
        } else {
            tv_no_read_message.setVisibility(View.GONE);
        }
    }

    /**
     * 添加圈子
     */
    private View.OnClickListener addButtonClickListener = new View.OnClickListener() {
        private boolean isRequesting;

        public void onClick(View view) {
            if ("1".equals(groupData.getIsAllowJoined())) {
                long time = 0;
                if (isKeyBoardOn) {
                    time = 500;
                    setKeyBoard(false);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", "nativeUrl");
                        map.put("title", "申请加群");
                        map.put("url", GROUP_MEMBER_URL + groupId);
                        map.put(getResources().getString(R.string.show_page_has_toolbar), true);
                        String url = GROUP_MEMBER_URL + groupId;
                        Log.i(TAG, "======showHTMLWithMenu======>" + url);
                        Intent intent = new Intent(ChatRoomActivity.this, ShowHtmlWithMenuActivity.class);
                        intent.putExtra("messageUrl", url);
                        startActivity(intent);
                    }
                }, time);
            } else {
                if (isRequesting) {
                    return;
                } else {
                    isRequesting = true;
                }
                // Replaces the activity's loadingDialog field, so later dismiss calls in this
                // handler and in getGroupData act on this new dialog.
                loadingDialog = new LoadingDialog(ChatRoomActivity.this);
                loadingDialog.show();
                ApiManager.chatGroupMemberAdd(TouchTeamLab.getAuthCd("DARWIN_API_1026", userId), token, userId, groupId, 1, ticket, sessionId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                isRequesting = false;
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                isRequesting = false;
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onNext(String result) {

                                try {
                                    JSONObject jsonResult = new JSONObject(result);
                                    int status = jsonResult.optInt("status");
                                    JSONObject obj = jsonResult.getJSONObject("results");
                                    int resultCd = obj.optInt("resultCd");
                                    if (status == 200 && resultCd == 0) {
                                        alertDialog = new SweetAlertDialog(instance, SweetAlertDialog.SUCCESS_TYPE);
                                        alertDialog.setTitleText(getResources().getString(R.string.add_group_success));
                                        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                // Marks the user as a member (0) and hides the join
                                                // button and cover right away; getGroupData, called
                                                // after the dialog is shown, reloads the full
                                                // details.
                                                groupData.setIsMember(0);
                                                refreshView();
                                                sweetAlertDialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                        getGroupData();
                                    } else {
                                        Log.e(TAG, jsonResult.optString("errorMsg"));
                                        Toast.makeText(instance, jsonResult.optString("errorMsg"), Toast
                                                .LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        });
            }
        }
    };

    /**
     * 进入圈子详情
     */
    private View.OnClickListener gotoChatDetailAction = new View.OnClickListener() {
        // Opens the group detail page, waiting 500 ms first when the keyboard is open so that it
        // closes before the new screen appears.
        @Override
        public void onClick(View view) {
            long time = 0;
            if (isKeyBoardOn) {
                time = 500;
                setKeyBoard(false);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("type", "nativeUrl");
                    map.put("url", GROUP_DETAIL_URL + groupId);
                    map.put(getResources().getString(R.string.show_page_has_toolbar), true);
                    String url = GROUP_DETAIL_URL + groupId;
                    Log.i(TAG, "======showHTMLWithMenu======>" + url);
                    Intent intent = new Intent(ChatRoomActivity.this, ShowHtmlWithMenuActivity.class);
                    intent.putExtra("messageUrl", url);
                    startActivity(intent);
                }
            }, time);
        }
    };

    /**
     * 用 Universal Image Loader 加载图片
     *
     * @param imageView
     * @param imageurl
     */
    private void showImage(ImageView imageView, String imageurl) {
        // Builds fresh options on each call. Images are cached on disk but not in memory, and the
        // same placeholder is shown while loading, on an empty URL and on failure.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);  //设置图像的解码类型
        builder.considerExifParams(true);  //考虑JPEG图像EXIF参数（旋转，翻转）
        builder.cacheInMemory(false); // 设置下载的图片是否缓存在内存中
        builder.cacheOnDisk(true);     //是否缓存到硬盘
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);   //设置图片Uri为空或是错误的时候显示的图片
        builder.showImageOnLoading(R.drawable.challenge_plachholder); //加载图片时显示的图片
        builder.showImageOnFail(R.drawable.challenge_plachholder); //加载失败显示的图片
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);   //包含图片缩放类型信息
        final DisplayImageOptions defaultOptions = builder.build(); //创建配置过得DisplayImageOption对象
        ImageLoader.getInstance().displayImage(imageurl, imageView, defaultOptions);

    }

    /**
     * @param isKeyBoardShow 软键盘是否显示，如果是，则隐藏headView，显示发送按钮；反之亦然；
     * @param trans          布局高度的变化量
     */
    private void headLayoutMoveAnimation(final boolean isKeyBoardShow, int trans) {
        if (isKeyBoardShow) {
            title.setVisibility(View.INVISIBLE);
            memberCount.setVisibility(View.INVISIBLE);
        } else {
            title.setVisibility(View.VISIBLE);
            memberCount.setVisibility(View.VISIBLE);
        }

        showSendButton(isKeyBoardShow);
        int headHeight = 0;
        if (isKeyBoardShow) {
            toggleHeadLayout(true);
            headHeight = (int) (MIN_HEADLAYOUT_HEIGHT * displayMetrics.density);
        } else {
            toggleHeadLayout(false);
            headHeight = (int) getResources().getDimension(R.dimen.head_view_height);
        }
        // Starts from the header's current height, so a new animation begun during another
        // continues from where the header is.
        ValueAnimator headAnim = ValueAnimator.ofInt(headLayout.getHeight(), headHeight);
        headAnim.setDuration(300);
        if (!isKeyBoardShow) {
            headAnim.setInterpolator(new OvershootInterpolator());
        }
        headAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                //更新headview的height
                ViewGroup.LayoutParams headParam = headLayout.getLayoutParams();
                headParam.height = height;
                headLayout.setLayoutParams(headParam);
                headLayout.requestLayout();
            }
        });
        headAnim.addListener(new Animator.AnimatorListener() {
            @Override

            public void onAnimationStart(Animator animation) {

            }

            @Override

            public void onAnimationEnd(Animator animation) {
                if (isKeyBoardShow) {
                    isKeyBoardOn = true;
                } else {
                    isKeyBoardOn = false;
                }

                listView.setSelection(datas.size());

            }

            @Override

            public void onAnimationCancel(Animator animation) {

            }

            @Override

            public void onAnimationRepeat(Animator animation) {

            }
        });
        headAnim.start();
    }

    /**
     * 隐藏或显示headlayout里面的内容
     *
     * @param hidden
     */
    private void toggleHeadLayout(boolean hidden) {
        // Hides or shows the category label and the member row inside the header, so they do not
        // overlap while the header is collapsed.
        if (hidden) {
            groupCatagory.setVisibility(View.GONE);
            groupMemberLayout.setVisibility(View.GONE);
        } else {
            groupCatagory.setVisibility(View.VISIBLE);
            groupMemberLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getUpdateTime(String time) {
        // Widens the [oldest, newest] window using times in "yyyy-MM-dd HH:mm:ss.SSS". For
        // example, with bounds [10:00:00.000, 10:05:00.000], the time 09:59:00.000 replaces index
        // 0 and 10:06:00.000 replaces index 1. A null bound simply takes the value without
        // parsing; an unparseable time is printed and leaves the bounds unchanged.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (updateTime[0] == null) {
                updateTime[0] = time;
            } else {
                if (sdf.parse(time).getTime() < sdf.parse(updateTime[0]).getTime()) {
                    updateTime[0] = time;
                }
            }
            if (updateTime[1] == null) {
                updateTime[1] = time;
            } else {
                if (sdf.parse(time).getTime() > sdf.parse(updateTime[1]).getTime()) {
                    updateTime[1] = time;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 比较更新时间
     *
     * @param firstItemTime
     * @param firstAbove
     * @return
     */
    private boolean isToOldest(String firstItemTime, String firstAbove) {
        // Returns true when the first row and the row above it share a time (an empty firstAbove
        // counts as equal), when the last access is after the first row, or when the last access
        // falls between the row above and the first row. For a last access of 10:00, a first row
        // at 09:58 gives true, a row above at 09:59 with a first row at 10:01 gives true, and rows
        // at 10:02 and 10:03 give false. A parse failure gives false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        if (TextUtils.isEmpty(firstAbove)) {
            firstAbove = firstItemTime;
        }
        boolean result = false;
        try {
            long lastTime = sdf.parse(groupData.getLastAccessTime()).getTime();
            long firstTime = sdf.parse(firstItemTime).getTime();
            long firstAboveTime = sdf.parse(firstAbove).getTime();
            long LastMinusFirst = lastTime - firstTime;
            long LastMinusFirstAbove = lastTime - firstAboveTime;
            if (firstTime == firstAboveTime ||
                    LastMinusFirst > 0 || (LastMinusFirstAbove > 0 && LastMinusFirst < 0)) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initErrorContainer() {
        errorContainerView = new ErrorContainerView(instance).attachView(error_container);
        errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
            @Override
            public void onReload() {
                // Reload works only when online. It hides the error layer, resets to "20" and runs
                // a full refreshData.
                if (Fileutils.isOnline(instance)) {
                    error_container.setVisibility(View.GONE);
                    errorContainerView.showContainer();
                    loadCount = "20";
                    refreshData();
                }
            }
        });
    }

    /**
     * Shows the error layer when offline at creation; onResume still starts the refresh.
     */
    private void isOffLine() {
        if (!Fileutils.isOnline(this)) {
            showErrorView();
        }
    }

    private void finishAct() {
        IWJSActivity topActivity = SidebarControllerHelper.getInstance().getTopActivity();
        // Opened from a notification, from join management, or while the top web activity's
        // webview is gone, this screen simply finishes. Otherwise it posts ShowScene events so
        // that the web side navigates back.
        if (isFromNotification || fromManageJoinGroup || (null != topActivity && View.GONE == topActivity.getWebview().getVisibility())) {
            finish();
        } else {
            ShowScene goback = new ShowScene("");
            goback.showType = 2;
            String isCreateStr = getIntent().getStringExtra("isCreate");
            // A newly created group ("isCreate" = "1") sends the web side to the timeline page,
            // built from the stored URL head; other cases post a showType 2 back event.
            if ("1".equals(isCreateStr)) {
                EventBus.getDefault().post(new ShowScene(dao.readKey(getString(R.string.url_head)) + "index_group.html#timeline"));
            } else {
                EventBus.getDefault().post(goback);
            }
            // "historyback" = 1 posts two more back events on top of the one already sent.
            if (1 == getIntent().getIntExtra("historyback", 0)) {
                goback = new ShowScene("");
                goback.showType = 2;
                EventBus.getDefault().post(goback);
                EventBus.getDefault().post(goback);
            }
            finish();
        }
    }

    private void showErrorView() {
        error_container.setVisibility(View.VISIBLE);
        errorContainerView.showError();
    }

    public void setKeyBoard(boolean on) {
        if (on) {
            inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden button's space, so the input row does not jump
     * when they swap.
     */
    private void showSendButton(boolean flag) {
        if (flag) {
            send.setVisibility(View.VISIBLE);
            uploadPhoto.setVisibility(View.INVISIBLE);
        } else {
            send.setVisibility(View.INVISIBLE);
            uploadPhoto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 键盘变化或隐藏时重新布局
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Log.i("layoutChanegTab", "onLayoutChange" + (bottom - top) + "," + canGetMessageDifference);
            // Zero heights, such as on the first layout, are ignored. With limit 640, a change
            // from 1800 to 1000 px counts as keyboard shown, 1000 to 1800 as hidden, and 1800 to
            // 1500 is ignored.
            int oldHeight = oldBottom - oldTop;
            int height = bottom - top;
            if (oldHeight != 0 && height != 0 && Math.abs(oldHeight - height) > limit) {
                if (oldHeight - height > limit) {
                    headLayoutMoveAnimation(true, (oldHeight - height));
                } else if (height - oldHeight > limit) {
                    headLayoutMoveAnimation(false, (height - oldHeight));

                }
            }
        }
    };

    /**
     * Last finger position for the current gesture. showCopyPopwin reads it, so a call made while
     * the finger is still down gets the press point; after UP or CANCEL it is 0,0.
     */
    private Point touchPoint = new Point();

    /**
     * 记录点击位置
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchPoint.x = 0;
            touchPoint.y = 0;
        } else {
            touchPoint.x = (int) ev.getX();
            touchPoint.y = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @param view       接受event的view
     * @param itemFlag   itemFlag=0  只能复制消息 itemFlag=1  能复制和删除消息
     * @param position   点击的是第几个item
     */
    public void showCopyPopwin(View view, int itemFlag, int position) {
        copyPopwin popwin = new copyPopwin(instance, itemFlag, position);
        int offsetX = 0;
        // Places the popup above and centred on the finger. At density 2, offsetY is 30 + 60 = 90
        // px and offsetX is 54 px for the copy-only menu or 93 px for copy-and-delete.
        int offsetY = (int) (30 * displayMetrics.density / 2) + (int) (30 * displayMetrics.density);
        if (itemFlag == 0) {
            offsetX = (int) (54 * displayMetrics.density / 2);
        } else if (itemFlag == 1) {
            offsetX = (int) (93 * displayMetrics.density / 2);
        }
        popwin.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, touchPoint.x - offsetX, touchPoint.y - offsetY);
    }

    /**
     * 点击@头像
     *
     * @param userName
     */
    public void atUser(String userName) {
        // Only members (isMember 0) get the mention: input "hi" with userName "Ann" becomes "hi
        // @Ann ", with the caret moved to the end.
        if (groupData.getIsMember() == 0) {
            inputView.setText(inputView.getText().toString() + " @" + userName + " ");
            inputView.setSelection(inputView.getText().length());
        }
    }

    public void sendPhoto(String url, String kbn, String photoId) {
        // Strips the query the same way copyPhotoPopwin does. sendMessage is called before the row
        // is added, but its callbacks are delivered later on the main thread, after this method
        // has added the row and queued its index.
        String cleanUrl = !TextUtils.isEmpty(url) && url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
        ChatGroupMessageObject obj = new ChatGroupMessageObject();
        obj.setPhotoId(photoId);
        obj.setChatKbn(kbn);
        obj.setPhotoUrl(cleanUrl);
        obj.setUserId(new BigInteger(userId));
        obj.setGroupId(new BigInteger(groupId));
        obj.setUserName(userName);
        obj.setUserLevel(userlevel);
        obj.setUserLevelName(userlevelName);
        obj.setUserIcon(userImgUrl);
        obj.setResend(1);
        sendMessage(obj);
        datas.add(obj);
        sendPositionList.add(datas.size() - 1);
        lvAdapter.notifyDataSetChanged();
        refreshNoMessageView();
        listView.setSelection(datas.size());
    }

    /**
     * Plain photo messages use kind "1" with no photo id.
     */
    public void sendPhoto(String url) {
        sendPhoto(url, "1", "");
    }

    /**
     * Re-queues the existing row's index and re-sends the same object, so success or failure
     * updates that row in place. Photo URLs lose their query before sending.
     */
    public void resend(int position) {
        datas.get(position).setResend(1);
        lvAdapter.notifyDataSetChanged();
        refreshNoMessageView();
        sendPositionList.add(position);
        ChatGroupMessageObject obj = datas.get(position);
        if ("1".equals(obj.getChatKbn()) && !TextUtils.isEmpty(obj.getPhotoUrl())) {
            String cleanUrl;
            if (obj.getPhotoUrl().contains("?")) {
                cleanUrl = obj.getPhotoUrl().substring(0, obj.getPhotoUrl().indexOf("?"));
            } else {
                cleanUrl = obj.getPhotoUrl();
            }
            obj.setPhotoUrl(cleanUrl);
        }
        sendMessage(obj);

    }

    /**
     * Nulling both time bounds makes the next history load a first page that replaces the list;
     * getGroupData then loads messages and restarts polling.
     */
    public void refreshData() {
        Log.i("ChatRoomActivity", "refreshGroupData");
        updateTime[0] = null;
        updateTime[1] = null;
        loadCount = "20";
        getGroupData();
    }


    /**
     * Message 0 schedules a poll five seconds out while polling is allowed. Removing pending
     * callbacks first keeps at most one scheduled poll.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (canGetMessageDifference) {
                    handler.removeCallbacks(run);
                    handler.postDelayed(run, 5000);
                }
            }
        }
    };

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            //判断有无网络
            if (Fileutils.isOnline(instance) && sendMessageCount == 0 && deleteMessageCount == 0) {
                // Asks for changes since the newest known update time, then extends that bound as
                // the results come in.
                ApiManager.chatMessageDifference(TouchTeamLab.getAuthCd("DARWIN_API_1013", userId), token, userId, groupId, updateTime[1], ticket, sessionId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onError(Throwable e) {
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onNext(String result) {
                                // Results are ignored if polling was switched off or a send or
                                // delete started while the request was running.
                                if (canGetMessageDifference && sendMessageCount == 0 && deleteMessageCount == 0) {
                                    try {
                                        JSONObject jsonResult = new JSONObject(result);
                                        int status = jsonResult.optInt("status");
                                        JSONObject obj = jsonResult.getJSONObject("results");
                                        int resultCd = obj.optInt("resultCd");
                                        if (status == 200 && resultCd == 0) {
                                            JSONArray messageList = obj.getJSONArray("messageList");
                                            for (int i = 0; i < messageList.length(); i++) {
                                                JSONObject object = messageList.getJSONObject(i);
                                                ChatGroupMessageObject messageObj = new ChatGroupMessageObject();
                                                messageObj.setMessageId(new BigInteger(object.optString("messageId")));
                                                messageObj.setUserId(new BigInteger(object.optString("userId")));
                                                messageObj.setUserName(object.optString("userName"));
                                                String userIcon = object.optString("userIcon");
                                                messageObj.setUserIcon(userIcon);
                                                messageObj.setUserLevel(object.optInt("userLevel"));
                                                messageObj.setUserLevelName(object.optString("userLevelName"));
                                                messageObj.setChatKbn(object.optString("chatKbn"));
                                                messageObj.setComment(object.optString("comment"));
                                                messageObj.setPhotoId(object.optString("photoId"));
                                                messageObj.setChallengeId(object.optString("challengeId"));
                                                messageObj.setChallengeName(object.optString("challengeName"));
                                                String photoUrl = object.optString("photoUrl");
                                                messageObj.setPhotoUrl(photoUrl);
                                                messageObj.setGroupId(new BigInteger(groupId));
                                                messageObj.setCreateTime(object.optString("createTime"));
                                                messageObj.setUpdateTime(object.optString("updateTime"));
                                                messageObj.setDeleteFlg(object.optString("deleteFlg"));
                                                // Rows flagged deleted are removed by id, searching
                                                // from the end; everything else is appended,
                                                // including the user's own messages, which the send
                                                // path skips instead.
                                                if ("1".equals(messageObj.getDeleteFlg())) {
                                                    for (int j = datas.size() - 1; j >= 0; j--) {
                                                        if (messageObj.getMessageId().equals(datas.get(j).getMessageId())) {
                                                            datas.remove(j);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    datas.add(messageObj);
                                                }
                                                getUpdateTime(messageObj.getUpdateTime());
                                            }

                                            if (messageList.length() > 0) {
                                                lvAdapter.notifyDataSetChanged();
                                                refreshNoMessageView();
                                                // Auto-scrolls when the last visible row was within
                                                // three rows of the old end; for example, 50 rows
                                                // after adding 2 gives a threshold of 45.
                                                if (listView.getLastVisiblePosition() >= datas.size() - messageList.length() - 3) {
                                                    listView.smoothScrollToPosition(datas.size());
                                                }
                                            }
                                        } else if (status == 401) {
                                            EventBus.getDefault().post(new LogoutEvent());
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finishAct();
                                                }
                                            }, 5000);
                                        } else {
                                            Log.e(TAG, jsonResult.optString("errorMsg"));
                                            Toast.makeText(instance, jsonResult.optString("errorMsg"), Toast
                                                    .LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage());
                                        handler.sendEmptyMessage(0);
                                    }
                                    // Sends the text parked by sendMessage in history mode, now
                                    // that the list is back in live mode.
                                    if (needGetHistoryMessage) {
                                        needGetHistoryMessage = false;
                                        sendMessage(sendMessage);
                                    }
                                }
                            }
                        });
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    };

    @Override
    protected void onPause() {
        CrabSDK.onPause(this);
        super.onPause();
        StatService.onPageEnd(this, "群组聊天室页面");
        // Clearing the gate stops polling. A poll already scheduled still runs once, but its
        // result is ignored and the chain is not rescheduled.
        canGetMessageDifference = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrabSDK.onResume(this);
        StatService.onPageStart(this, "群组聊天室页面");
        // A full refresh runs only while requestTime is below 1, and a list request sets it back
        // to 0. After a picker return, polling resumes after 500 ms without reloading.
        if (isNeedRefresh) {
            if (requestTime < 1) {
                requestTime++;
                refreshData();
            }
        } else {
            isNeedRefresh = true;
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canGetMessageDifference = true;
                    handler.sendEmptyMessage(0);
                }
            }, 500);
        }
    }

    private BroadcastReceiver operationRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Photo picks come back here. show_type "fromChatRoom" sends kind "2" with its photo
            // id; any other value sends kind "1" with an empty id.
            int type = intent.getIntExtra(EXTRA_OPERATION_TYPE, -1);
            Log.i("operationRecevier", intent.getAction() + "," + type);
            switch (type) {
                case OperationType.sendPhoto:
                    isNeedRefresh = false;
                    String photoUrl = intent.getStringExtra(EXTRA_OPERATION_DATA);
                    String photoId = intent.getStringExtra("photoId");
                    String showType = "1";
                    if ("fromChatRoom".equals(intent.getStringExtra("show_type"))) {
                        showType = "2";
                    }
                    if ("darwinPhotoShowType-fromChatRoom".equals(intent.getStringExtra("show_type"))) {
                        photoId = null;
                    }
                    // The query part of the URL is dropped before sending, as elsewhere in this
                    // class.
                    if (!TextUtils.isEmpty(photoUrl) && photoUrl.contains("?")) {
                        photoUrl = photoUrl.substring(0, photoUrl.indexOf("?"));
                    }
                    sendPhoto(photoUrl, showType, "1".equals(showType) ? "" : photoId);
                    break;
                case OperationType.finish:
                    // finish closes the screen directly, without the back events that finishAct
                    // posts.
                    finish();
                    break;
            }
        }
    };

    public static String getRouterName() {
        return "ChatRoomActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The @ picker's chosen name is appended followed by a space; all other results go to the
        // share SDK.
        if (requestCode == REQUEST_CODE_AT_USER) {
            if (resultCode == RESULT_OK) {
                inputView.append(data.getStringExtra("data") + " ");
            }
        } else {
            if (requestCode == 765 && resultCode == 0) {
                ShareLoadingDialog.dismissShareLoading();
            }

            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Margin-based keyboard layout: it slides the header up by its height minus the title bar
     * minus 10 dp and removes the list's top margin, then reverses both on hide. isSupport is true
     * only below KitKat.
     */
    private class KeyBoardDisplayChangeUICompact {
        private static final int SCREEN_MAX_ITEMS = 3;

        public boolean isSupport() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        }

        public void onKeyBoardShow() {
            ChatRoomActivity.this.title.setVisibility(View.GONE);
            ChatRoomActivity.this.memberCount.setVisibility(View.GONE);
            // For example, with a 300 px header, a 150 px title bar and density 2, toY is 130, so
            // the header's top margin animates to -130.
            float toY = headLayout.getHeight() - titleBar.getHeight() - 10 * displayMetrics.density;
            RelativeLayout.LayoutParams headParam = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
            RelativeLayout.LayoutParams lvParam = (RelativeLayout.LayoutParams) lvLayout.getLayoutParams();
            isKeyBoardOn = true;
            showAnim(new OvershootInterpolator(), headLayout, headParam.topMargin, (int) -toY, lvLayout, lvParam.topMargin, 0);
        }

        public void onKeyBoardHide() {
            ChatRoomActivity.this.title.setVisibility(View.VISIBLE);
            ChatRoomActivity.this.memberCount.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams headParam = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
            RelativeLayout.LayoutParams lvParam = (RelativeLayout.LayoutParams) lvLayout.getLayoutParams();
            isKeyBoardOn = false;
            showAnim(new AccelerateDecelerateInterpolator(), headLayout, headParam.topMargin, 0, lvLayout, lvParam.topMargin, (int) getResources().getDimension(R.dimen.head_view_height));
        }

        private void showAnim(TimeInterpolator interpolator, RelativeLayout view1, int marginFrom1, int marginTo1, RelativeLayout view2, int marginFrom2, int marginTo2) {
            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator ani1 = ValueAnimator.ofInt(marginFrom1, marginTo1);
            ValueAnimator ani2 = ValueAnimator.ofInt(marginFrom2, marginTo2);
            ani1.setEvaluator(new MarginEvaluator(view1));
            ani2.setEvaluator(new MarginEvaluator(view2));
            animatorSet.setInterpolator(interpolator);
            // Both margins animate together for 500 ms; after the end, a 100 ms delay lets layout
            // settle before the list jumps to the last row.
            animatorSet.playTogether(ani1, ani2);
            animatorSet.setDuration(500);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(datas.size());
                        }
                    }, 100);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Evaluator with a side effect: each frame it writes the interpolated value into the layout's
     * top margin. For example, start 0, end -130 and fraction 0.5 give -65.
     */
    private class MarginEvaluator extends IntEvaluator {
        private RelativeLayout layout;
        private RelativeLayout.LayoutParams layoutParam;

        public MarginEvaluator(RelativeLayout layout) {
            this.layout = layout;
            layoutParam = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        }

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int margin = super.evaluate(fraction, startValue, endValue);
            layoutParam.topMargin = margin;
            layout.requestLayout();
            return margin;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs finishAct so that the same navigation events as the title-bar back button are
        // posted, then default key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAct();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is unregistered here, and instance is cleared before
        // the activity is torn down.
        ImageLoader.getInstance().clearMemoryCache();
        instance = null;
        unregisterReceiver(operationRecevier);
        super.onDestroy();
    }

}
