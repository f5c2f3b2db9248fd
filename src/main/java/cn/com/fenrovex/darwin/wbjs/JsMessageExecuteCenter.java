/*
 * Turns a JSON message from a web page, received through a WVJB bridge, into native work in the
 * host activity. executeTask parses the stored text into request and branches on its "msg" value.
 * Some branches run a helper at once. Some build a Runnable that is posted to the UI thread after
 * the switch. Others start an activity or post a ShowScene or LogoutEvent on EventBus. Replies
 * reach the page in one of two ways: some go straight through function.onResult, and others first
 * collect keys in the shared callback object and then send it with nativePostMessage. Helpers that
 * read request, such as showCommentActivity, only work after executeTask has set it.
 */
package cn.com.fenrovex.darwin.wbjs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.ChatPhotoDetailActivity;
import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.ContainerActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoCommentActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.activity.ImageCropActivity;
import cn.com.fenrovex.darwin.activity.MaintanceActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.ActivityGroupHelper;
import cn.com.fenrovex.darwin.helper.ActivityLifecycleHelper;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.jsbridge.AppDownloadTask;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableAlert;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableBindPush;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableLoading;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableMoveWeb;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableSNSShare;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableSaveToDarwinImage;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowGalleryStorageList;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowHTML;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowPage;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableToast;
import cn.com.fenrovex.darwin.jsbridge.runnable.sendteamlab.RunnableSendToTeamlab;
import cn.com.fenrovex.darwin.jsbridge.runnable.title.RunnableShowSideBar;
import cn.com.fenrovex.darwin.lofterapi.quarorixEntryActivity;
import cn.com.fenrovex.darwin.model.URLDataPackage;
import cn.com.fenrovex.darwin.model.stack.ListenToBackStack;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.TimelineStatusEvent;
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;
import cn.com.fenrovex.darwin.sns.qq.TouchQQ;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.sns.umeng.UMQQAuthListener;
import cn.com.fenrovex.darwin.sns.umeng.UMSinaAuthListener;
import cn.com.fenrovex.darwin.sns.umeng.UMWechatAuthListener;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.managegroup.ManageGroupActivity;
import cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumSearchFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumsFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.ShowPhotoAlbumDetail;
import cn.com.fenrovex.darwin.ui.teacher.RequestTeacherCommentFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.ui.user.UserProfileFragment;
import cn.com.fenrovex.darwin.ui.widget.ForceFollowDialog;
import cn.com.fenrovex.darwin.utils.DefaultConfigUtils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.utils.hotutils.SharedPreferencesUtils;
import cn.com.fenrovex.darwin.widget.ScaleablePopupWindow;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Each instance handles the message given to its constructor. The callback accumulator and the
 * phone array belong to that instance, so values put into them remain for any later reply it
 * sends.
 */
public class JsMessageExecuteCenter {
    private final String PARAMS = "params";
    private static final String TAG = JsMessageExecuteCenter.class.getSimpleName();
    public static final String FUNCTION_NAME = "functionName";
    public static final String postMessage = "postMessage";

    /**
     * Set by executeTask from data. Helpers and deferred runnables read params from this field
     * rather than taking it as an argument, so they depend on executeTask having run first.
     */
    private JSONObject request;
    /**
     * Accumulates reply keys across calls on this instance. An "error" put by one step remains in
     * every later nativePostMessage from the same instance, and callBackPut or checkApp add to it
     * rather than starting fresh.
     */
    private JSONObject callback;
    private Activity activity;
    /**
     * Raw JSON text of the bridge message. A null or malformed value makes executeTask throw
     * inside its try, so it is printed and the page gets no reply.
     */
    private String data;
    /**
     * Phone numbers gathered by makePhoneBookArray. getPhonebook replaces it with a new array on
     * each call, so numbers never carry over between calls.
     */
    private JSONArray array;
    private UserDAO dao;
    /**
     * Reply channel to the page. Besides direct use, it is handed to runnables, listeners and
     * static fields of other screens, so those can answer the page later.
     */
    private final WVJBWebView.WVJBResponseCallback function;
    /**
     * makePhoneBookArray only queries contacts while this is true. It starts true.
     */
    private boolean phonebookCallback = true;
    /**
     * Chooses the showTimeLine branch. It stays false when the three-argument constructor is used.
     */
    public boolean isSecPage;

    /**
     * Builds a handler for one message with isSecPage left false. The dao created here serves the
     * inline cases in executeTask. Most helpers open their own UserDAO instead.
     */
    public JsMessageExecuteCenter(Activity activity, String data, WVJBWebView.WVJBResponseCallback function) {
        this.activity = activity;
        this.data = data;
        this.function = function;
        callback = new JSONObject();
        dao = new UserDAO(activity);
    }

    /**
     * Same as the other constructor, but it also records whether the message came from a
     * second-level page, which changes how showTimeLine is routed.
     */
    public JsMessageExecuteCenter(Activity activity, String data, WVJBWebView.WVJBResponseCallback function,
                                  boolean isSecPage) {
        this.activity = activity;
        this.data = data;
        this.function = function;
        this.isSecPage = isSecPage;
        callback = new JSONObject();
        dao = new UserDAO(activity);
    }

    /**
     * Parses data and dispatches on "msg". A message without "msg" does nothing. Any exception
     * thrown by a branch, such as a missing "params" read with getString, lands in the final
     * catch, so only branches that already replied give the page an answer.
     */
    public void executeTask() {
        try {
            request = new JSONObject(data.toString());
            if (request.has("msg")) {

                String handler = request.optString("msg");
                Runnable runner = null;
                switch (handler) {
                    // Answers through the callback accumulator with one flag per sharing app.
                    case "isSnsInstall":
                        checkApp();

                        break;
                    case "snsShare":
                        // Branches that assign runner do no other work here. The Runnable is
                        // posted to the UI thread after the switch. If "params" is absent,
                        // getString throws before runner is set.
                        runner = new RunnableSNSShare(activity, new JSONObject(request.getString("params")));
                        break;
                    case "getUser":
                        getUser();
                        break;
                    case "setUser":
                        Log.e("setuser", "setUser");
                        // setUser does its storage and sidebar work on the UI thread and sends no
                        // reply to the page.
                        setUser(new JSONObject(request.getString("params")));
                        break;
                    case "setCollection":
                        setCollection(request.getString("params"));
                        break;
                    case "socialLogin":
                        socialLogin(request.getString("params"));
                        break;
                    case "showPage":
                        runner = new RunnableShowPage(activity, new JSONObject(request.getString("params")));
                        break;
                    case "getPhonebook":
                        // The reply may arrive immediately or only after the user answers a
                        // permission prompt, depending on params.allow.
                        getPhonebook(new JSONObject(request.getString("params")));
                        break;
                    case "setKey":
                        setKey(new JSONObject(request.getString("params")));
                        break;
                    case "clear":
                        dataClear();
                        break;
                    case "bindPush":
                        runner = new RunnableBindPush(activity, new JSONObject(request.getString("params")));
                        break;
                    case "showHTML":
                        runner = new RunnableShowHTML(activity, new JSONObject(request.getString("params")));
                        break;
                    case "moveWeb":
                        runner = new RunnableMoveWeb(activity, new JSONObject(request.getString("params")));
                        break;
                    case "setLoading":
                        runner = new RunnableLoading(activity, new JSONObject(request.getString("params")));
                        break;
                    case "getKey":
                        getKey(new JSONObject(request.getString("params")));
                        break;
                    case "readConfigKey":
                        readConfigKey(new JSONObject(request.getString("params")));
                        break;

                    case "getQuarorixFollower":
                        getQuarorixFollower();
                        break;
                    case "makeAlert":
                        runner = new RunnableAlert(activity, new JSONObject(request.getString("params")));
                        break;
                    case "makeToast":
                        runner = new RunnableToast(activity, new JSONObject(request.getString("params")));
                        break;
                    case "downloadApp":
                        downloadApp(new JSONObject(request.getString("params")));
                        break;
                    case "saveToDarwinImage":
                        saveToDarwinImage(new JSONObject(request.getString("params")));
                        break;
                    case "showGalleryStorageList":
                        // This runner also receives the reply callback, so it can answer the page
                        // itself.
                        runner = new RunnableShowGalleryStorageList(activity, new JSONObject(request.getString("params")), function);
                        break;
                    case "listenToBack":
                        // Stores back-key settings and points the webview back handler at this
                        // message's callback.
                        setCallbackListener(request);
                        break;

                    case "showChallengeList":
                        // With non-empty params and the flag "fromRecommend", the current activity
                        // is finished first. Empty params skip the parse, because an empty string
                        // is not valid JSON.
                        if (request.getString("params").length() > 0) {
                            String flag = new JSONObject(request.getString("params")).optString("flag");
                            if ("fromRecommend".equals(flag)) {
                                activity.finish();
                            }
                        }

                        // saveChallengeFlg stores navigation keys and may put "locatePosition"
                        // into bundle. Example: flag "fromUpImagePage" returns true; flag
                        // "fromTimeline" with a challengeId sets locatePosition and returns false.
                        Bundle bundle = new Bundle();
                        boolean forceRefresh = saveChallengeFlg(request.getString("params"), bundle);

                        // This reads the flag from the intent that launched the current activity,
                        // not from the message. When that flag matches, the activity is finished,
                        // its group and the tracked activities are closed, and a refresh is forced
                        // whatever saveChallengeFlg returned.
                        String flag = activity.getIntent().getStringExtra("flag");
                        if ("ChallengReleaseActivity".equals(flag)) {
                            activity.finish();
                            ActivityGroupHelper.closeGroup(activity);
                            forceRefresh = true;
                            ActivityLifecycleHelper.getInstace().removeAcitivitys();
                        }
                        // Blocks the calling thread for 300 ms after the finish calls and before
                        // the scene event is posted.
                        Thread.sleep(300);
                        // The scene is routed by the fragment's router name. The bundle from
                        // saveChallengeFlg travels as its extra.
                        ShowScene showScene = new ShowScene(ChallengeFragment.getRouterName(), forceRefresh);
                        showScene.extra = bundle;
                        EventBus.getDefault().post(showScene);
                        break;

                    case "showUserProfile":
                        // ContainerActivity hosts the fragment named in extra_container. Each flag
                        // is true only for the exact string "1". Example: {"isNeedRefresh":"1"}
                        // gives refresh true and avatar-change false. Empty params set neither
                        // extra.
                        Intent intent = new Intent(activity, ContainerActivity.class);
                        if (!TextUtils.isEmpty(request.getString("params"))) {
                            JSONObject param = new JSONObject(request.getString("params"));
                            String needRefresh = param.optString("isNeedRefresh");
                            intent.putExtra("cn.com.fenrovex.darwin.ui.user.UserProfileFragment.EXTRA_REFRESH", "1".equals(needRefresh));
                            intent.putExtra("cn.com.fenrovex.darwin.ui.user.UserProfileFragment.EXTRA_SHOW_PHOTO_CHANGE", "1".equals(param.optString("showChangeAvatorDialog")));
                        }
                        intent.putExtra("extra_container", UserProfileFragment.class.getCanonicalName());
                        activity.startActivity(intent);
                        break;

                    // The braces scope the local names so they do not clash with the other cases
                    // in the switch.
                    case "showManageGroupMemberList": {
                        JSONObject jsonObject = new JSONObject(request.getString("params"));
                        String groupIdstr = jsonObject.optString("groupId");
                        Intent manageIntent = new Intent(activity, ManageGroupActivity.class);
                        manageIntent.putExtra("groupId", groupIdstr);
                        activity.startActivity(manageIntent);
                        break;
                    }

                    case "showJoinGroupMemberList":
                        activity.startActivity(new Intent(activity, ManageJoinGroupMemActivity.class));
                        break;
                    case "imageCrop":
                        startImageCropActivity(new JSONObject(request.getString("params")));
                        break;

                    case "backFromImgUploadEdit":
                        activity.finish();
                        break;

                    case "showFaceImg":
                        // photoUrl is required: a missing key throws here, before anything is
                        // scheduled. The popup is created and shown on the UI thread, anchored to
                        // the decor view at offset 0,0.
                        final String faceUrl = new JSONObject(request.getString("params")).getString("photoUrl");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ScaleablePopupWindow popupWindow = new ScaleablePopupWindow(activity);
                                popupWindow.create(faceUrl);
                                popupWindow.show(activity.getWindow().getDecorView(), 0, 0);
                            }
                        });
                        break;
                    case "showGallerySearch":
                        // Pushes the current stored key_allowBack value onto ListenToBackStack
                        // before the new screen opens, as showHTMLWithMenu does. The value may be
                        // null if listenToBack last cleared it.
                        String backStatus1 = dao.readKey("key_allowBack");
                        ListenToBackStack.getInstance().put(backStatus1);
                        String searchStr = new JSONObject(request.getString("params")).optString("searchStr");
                        Intent searchIntent = new Intent(activity, PhotoAlbumSearchFragment.class);
                        searchIntent.putExtra("searchStr", searchStr);
                        activity.startActivity(searchIntent);
                        break;

                    case "showLogin":
                        // Logout is requested only through the event bus. This class holds no
                        // login state of its own.
                        EventBus.getDefault().post(new LogoutEvent());
                        break;
                    case "showShortcutMenu":
                        // isShow is read on the calling thread. The menu change is applied on the
                        // UI thread.
                        final String isShow = new JSONObject(request.getString("params")).optString("isShow");
                        activity.runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       // Targets the top IWJSActivity known to
                                                       // SidebarControllerHelper, which need not be this
                                                       // activity. Nothing happens when there is none.
                                                       IWJSActivity activity = SidebarControllerHelper.getInstance().getTopActivity();
                                                       if (activity != null) {
                                                           activity.showBottomMenu("1".endsWith(isShow));
                                                       }
                                                   }
                                               }

                        );
                        break;
                    case "showGalleryList":
                        // A missing or false isBack becomes a forced refresh of the albums scene.
                        // isBack true switches back without refresh.
                        boolean isBackTo = new JSONObject(request.getString("params")).optBoolean("isBack");

                        EventBus.getDefault().post(new ShowScene(PhotoAlbumsFragment.getRouterName(), !isBackTo));
                        break;
                    case "showGroupImages":
                        JSONObject params = new JSONObject(request.getString("params"));
                        String groupId = params.optString("groupId");
                        // photoUrlArray must be an object. If it is missing, optJSONObject returns
                        // null, the next line throws, and the outer catch means no screen opens.
                        JSONObject photoUrlArray = params.optJSONObject("photoUrlArray");
                        String photoUrl = photoUrlArray.optString("photoUrl");
                        String messageId = photoUrlArray.optString("messageId");
                        String chatKbn = photoUrlArray.optString("chatKbn");
                        String photoId = photoUrlArray.optString("photoId");

                        // The detail screen gets its data through static fields rather than intent
                        // extras. They must be written before startActivity, and each launch
                        // overwrites what the previous one left.
                        ChatPhotoDetailActivity.EXTRA_MORE_FLAG = true;
                        ChatPhotoDetailActivity.EXTRA_URL = photoUrl;
                        ChatPhotoDetailActivity.EXTRA_GROUP_ID = groupId;
                        ChatPhotoDetailActivity.EXTRA_MESSAGE_ID = messageId;
                        ChatPhotoDetailActivity.EXTRA_CHAT_KBT = chatKbn;
                        ChatPhotoDetailActivity.EXTRA_PHOTO_ID = photoId;
                        Intent transIntent = new Intent(activity, ChatPhotoDetailActivity.class);
                        activity.startActivity(transIntent);
                        break;
                    case "showPushMessage":
                        // The news scene always refreshes. A type of "setting" or "teachers" tags
                        // the bundle with the source page. Any other type attaches an empty
                        // bundle, and empty params attach none.
                        ShowScene showScene2 = new ShowScene(NewsFragment.getRouterName(), true);
                        if (!TextUtils.isEmpty(request.optString("params"))) {
                            JSONObject paramsObj = new JSONObject(request.optString("params"));
                            String type = paramsObj.optString("type");
                            Bundle bundle2 = new Bundle();
                            if ("setting".equals(type)) {
                                bundle2.putString("extraPageFrom", "SETTING");
                            } else if ("teachers".equals(type)) {
                                bundle2.putString("extraPageFrom", "TEACHER");
                            }
                            showScene2.extra = bundle2;
                        }
                        EventBus.getDefault().post(showScene2);
                        break;

                    case "requestTeacherComment":
                        Intent intent1 = new Intent(activity, ContainerActivity.class);
                        // teacherId is required and throws when absent. requestPhotoId is optional
                        // and becomes an empty string when absent. The params text is parsed once
                        // for each read.
                        intent1.putExtra("teacherId", new JSONObject(request.getString("params")).getString("teacherId"));
                        intent1.putExtra("selectedPhotoId", new JSONObject(request.getString("params")).optString("requestPhotoId"));
                        intent1.putExtra("extra_container", RequestTeacherCommentFragment.class.getCanonicalName());
                        activity.startActivity(intent1);
                        break;
                    case "showComment":
                        showCommentActivity();
                        break;
                    case "showMaintenancePage":
                        // Both the start and the finish run on the UI thread, so the maintenance
                        // screen is launched before the current activity closes.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent maintenanceIntent = new Intent(activity, MaintanceActivity.class);
                                activity.startActivity(maintenanceIntent);
                                activity.finish();
                            }
                        });
                        break;
                    case "showSideBar":
                        // Unlike the other runners, this one is built without the activity or
                        // params.
                        runner = new RunnableShowSideBar();
                        break;


                    case "backToMain":
                        Log.e("backToMain", "backToMain");
                        // Finishes whatever activity ActivityLifecycleHelper reports as on top,
                        // which may differ from this.activity. A ShowHtmlWithMenuActivity first
                        // gets webviewFinish.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = ActivityLifecycleHelper.getInstace().getTopActivity();
                                if (activity != null) {
                                    if (activity instanceof ShowHtmlWithMenuActivity) {
                                        ((ShowHtmlWithMenuActivity) activity).webviewFinish();
                                    }
                                    activity.finish();
                                }
                            }
                        });
                        break;
                    case "setStatistic":
                        //H5传递过来的统计调用
                        String pageName = new JSONObject(request.getString("params")).getString("name");
                        H5StatisticsUtil.addStatistic(activity, pageName);
                        break;

                    case "backToBefore":
                        // For type "gallerySearch" only the current activity closes, with
                        // webviewFinish first if it is a ShowPhotoAlbumDetail. The break exits the
                        // switch.
                        if ("gallerySearch".equals(new JSONObject(request.getString("params")).optString("type"))) {
                            if (activity instanceof ShowPhotoAlbumDetail) {
                                ((ShowPhotoAlbumDetail) activity).webviewFinish();
                            }
                            activity.finish();
                            break;
                        }
                        // The activity is finished before hasNav is read, so a missing hasNav
                        // still closes the page, after which the getBoolean exception goes to the
                        // outer catch.
                        activity.finish();
                        if (new JSONObject(request.getString("params")).getBoolean("hasNav") == true) {
                            // A Handler on the main looper runs the dialog code on the UI thread
                            // after the current work. The dialog appears over
                            // MainActivity.instance only when the stored must_follow is exactly
                            // "0".
                            Handler h = new Handler(activity.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    String must_follow = dao.readKey("must_follow");
                                    if (must_follow != null && must_follow.equals("0")) {
                                        ForceFollowDialog forceFollowDialog = new ForceFollowDialog(MainActivity.instance);
                                        forceFollowDialog.show();
                                    }
                                }
                            };
                            h.sendEmptyMessage(0);


                        }
                        break;
                    case "showHTMLWithMenu":
                        // url is required. The same back-status push as showGallerySearch happens
                        // before the menu page opens.
                        String url = new JSONObject(request.getString("params")).getString("url");
                        Log.i(TAG, "======showHTMLWithMenu======>" + url);
                        // 如果页面需要监听返回键，在这里将allowBack传入堆栈
                        String backStatus = dao.readKey("key_allowBack");
                        ListenToBackStack.getInstance().put(backStatus);
                        Intent intent2 = new Intent(activity, ShowHtmlWithMenuActivity.class);
                        intent2.putExtra("messageUrl", url);
                        activity.startActivity(intent2);
                        break;

                    case "showGroupChat":
                        String isBack = new JSONObject(request.getString("params")).optString("isBack");
                        // isBack "1": inside a MainActivity that is the task root, switch to the
                        // timeline scene instead of finishing. Otherwise just finish this
                        // activity.
                        if ("1".equals(isBack)) {


                            boolean taskRoot = activity.isTaskRoot();
                            Log.e("system", "isTaskRoot:" + taskRoot);
                            if (taskRoot && activity instanceof MainActivity) {

                                ShowScene showScene3 = new ShowScene(TimelineFragment.getRouterName(), true);
                                EventBus.getDefault().post(showScene3);

                                break;
                            }
                            activity.finish();

                            break;
                        } else if ("2".equals(isBack)) {
                            // isBack "2": a task-root activity switches to the timeline. Otherwise
                            // an operation broadcast of type 1 goes to the chat room before this
                            // activity finishes.
                            if (activity.isTaskRoot()) {
                                ShowScene showScene3 = new ShowScene(TimelineFragment.getRouterName(), true);
                                EventBus.getDefault().post(showScene3);
                                break;
                            }
                            Intent intent4 = new Intent("cn.com.fenrovex.darwin.ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION");
                            intent4.putExtra(ChatRoomActivity.EXTRA_OPERATION_TYPE, 1);
                            activity.sendBroadcast(intent4);
                            activity.finish();
                            break;
                        } else if ("3".equals(isBack)) {
                            // isBack "3": the scene path is the stored value under the key named
                            // by the url_head resource, followed by "index.html". Example: a
                            // stored "P/" gives "P/index.html". The chat room opens with the
                            // stored CHAT_GROUP_ID.
                            EventBus.getDefault().post(new ShowScene(dao.readKey(activity.getString(R.string.url_head)) + "index.html"));
                            Intent chatIntent = new Intent();
                            chatIntent.setClass(activity, ChatRoomActivity.class);
                            String groupId1 = dao.readKey("CHAT_GROUP_ID");
                            if (groupId1 != null) {
                                chatIntent.putExtra("groupId", groupId1);

                            }
                            String isPush1 = new JSONObject(request.getString("params")).optString("isPush");
                            // isPush is stored even when empty, but it is passed as an extra only
                            // when non-empty.
                            dao.saveKey("isPush", isPush1);
                            if (!TextUtils.isEmpty(isPush1)) {
                                chatIntent.putExtra("isPush", isPush1);
                            }
                            chatIntent.putExtra("historyback", 1);
                            activity.startActivity(chatIntent);
                            break;
                        }


                        // isNull is true when fromAdv is absent or JSON null. Only a message
                        // carrying a real fromAdv value skips the index scene.
                        if (request.isNull("fromAdv")) {
                            EventBus.getDefault().post(new ShowScene(dao.readKey(activity.getString(R.string.url_head)) + "index.html"));

                        }

                        Intent intent3 = new Intent();
                        intent3.setClass(activity, ChatRoomActivity.class);

                        // optString returns an empty string for a missing key, so groupId and
                        // isCreate are always added as extras, empty when absent.
                        String groupId2 = new JSONObject(request.getString("params")).optString("groupId");
                        if (groupId2 != null) {
                            intent3.putExtra("groupId", groupId2);
                        }

                        String isCreate = new JSONObject(request.getString("params")).optString("isCreate");
                        if (isCreate != null) {
                            intent3.putExtra("isCreate", isCreate);
                            // A new group (isCreate "1") additionally posts the group timeline
                            // scene.
                            if ("1".equals(isCreate)) {
                                EventBus.getDefault().post(new ShowScene(dao.readKey(activity.getString(R.string.url_head)) + "index_group.html#timeline"));
                            }
                        }

                        String isPush = new JSONObject(request.getString("params")).optString("isPush");
                        if (!TextUtils.isEmpty(isPush)) {
                            intent3.putExtra("isPush", isPush);
                        }
                        activity.startActivity(intent3);
                        break;


                    case "showTimeLine":
                        // A second-level page asks for itself to be closed through the
                        // "finish_page" scene. Other pages switch to the timeline without a forced
                        // refresh.
                        if (isSecPage) {
                            EventBus.getDefault().post(new ShowScene("finish_page"));
                        } else {
                            EventBus.getDefault().post(new ShowScene(TimelineFragment.getRouterName(), false));
                        }
                        break;

                    case "changeLikeStatus":
                        // Does nothing unless MainActivity.instance exists. The parsing happens
                        // later on the main looper and reads the request field at that time.
                        if (MainActivity.instance != null) {
                            Handler h = new Handler(activity.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // likeFlg is true only for "1". A missing results object
                                        // throws inside the runnable, and its own catch logs the
                                        // error.
                                        boolean likeFlg = "1".equals(new JSONObject(request.getString("params")).optString("likeFlg")) ? true : false;
                                        String photo_id = new JSONObject(request.getString("params")).optString("photoId");
                                        String count = new JSONObject(request.getString("params")).optJSONObject("results").optString("likes");
                                        TimelineStatusEvent param = new TimelineStatusEvent(likeFlg, count, photo_id);
                                        MainActivity.instance.changeTimelineLikeData(param);
                                    } catch (Exception e) {
                                        Log.e("changeLikeStatusError", e.getMessage());
                                    }
                                }
                            });

                        }
                        break;
                    default:
                        break;
                }

                // Runners are posted rather than run directly, so their UI work happens on the
                // main thread even when this method is called from elsewhere.
                if (runner != null) {
                    activity.runOnUiThread(runner);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads params from the request field. photoId is required; isSwiper becomes an empty string
     * when absent.
     */
    private void showCommentActivity() throws JSONException {
        Intent intent = new Intent(activity, PhotoCommentActivity.class);
        String photoId = new JSONObject(request.getString("params")).getString("photoId");
        intent.putExtra("extraPhotoId", photoId);
        intent.putExtra("isSwiper", new JSONObject(request.getString("params")).optString("isSwiper"));
        activity.startActivity(intent);
    }

    /**
     * 保存挑战列表的跳转标记，返回是否需要强制刷新
     */
    private boolean saveChallengeFlg(String params, Bundle bundle) {
        // Returns the forceRefresh value for showChallengeList. Any parse or missing-key error
        // returns false, and the keys saved before the error remain stored.
        try {
            // Empty params touch neither storage nor bundle.
            if (params == null || params.length() == 0) {
                return false;
            }
            JSONObject paramsJson = new JSONObject(params);
            UserDAO dao = new UserDAO(activity);
            // backUrl is saved whatever the flag is, as an empty string when absent.
            dao.saveKey("ChallengeAnimationController_KEY_BACK_URL", paramsJson.optString("backUrl"));
            // This case returns before the other flag checks, so its bundle stays empty.
            if ("fromUpImagePage".equals(paramsJson.optString("flag"))) {
                dao.saveKey("ChallengeSuccess", "true");
                dao.saveKey("ChallengeAnimationController_FLG_SHOW_RECOMMEND_CHALLENGE", "1");
                return true;
            }
            if ("fromTimeline".equals(paramsJson.optString("flag"))) {
                //如果是从时间线过来的，那么设置跳转的位置
                dao.saveKey("ChallengeAnimationController_KEY_REDIRECT_TARGET_CHALLENGE", paramsJson.getString("challengeId"));
                bundle.putBoolean("locatePosition", true);
            }
            if ("fromRecommend".equals(paramsJson.optString("flag"))) {
                // fromRecommend forces a refresh only when isFromNative is false. Example: false
                // gives true, true gives false, and a missing value throws and gives false.
                boolean isFromNative = paramsJson.getBoolean("isFromNative");
                if (!isFromNative) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A blank or whitespace-only imageUrl is logged and dropped, with no reply to the page.
     * Otherwise the crop screen opens on the UI thread.
     */
    private void startImageCropActivity(JSONObject params) {
        final String imageUrl = params.optString("imageUrl");

        if (imageUrl == null || imageUrl.trim().length() == 0) {
            Log.e(TAG, "图片url不能为空！！！");
            return;
        }
        final String setLogoLocation = params.optString("setLogoLocation");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The crop screen receives the reply callback through a static field. It is set
                // before startActivity so the new screen can answer the page, and each crop
                // request replaces the previous one.
                ImageCropActivity.function = function;
                Intent imageCropIntent = new Intent(activity, ImageCropActivity.class);
                imageCropIntent.putExtra("extra_imageurl", imageUrl);
                imageCropIntent.putExtra("extra_from", setLogoLocation);
                activity.startActivity(imageCropIntent);
            }
        });
    }

    /**
     * Saves isBackTimeLine and then, for an IWJSActivity, makes this message's callback the
     * webview's back callback. back true stores the whole params JSON under key_allowBack, which
     * later page opens push onto ListenToBackStack. back false clears it. A missing back throws
     * after the first two steps have already run.
     */
    private void setCallbackListener(JSONObject request) throws JSONException {
        UserDAO dao = new UserDAO(activity);
        JSONObject object = new JSONObject(request.optString("params"));
        dao.saveKey("isBackTimeLine", object.optString("isBackTimeLine"));
        if (activity instanceof IWJSActivity) {
            ((IWJSActivity) activity).getWebview().backCallback = function;
        }

        if (object.getBoolean("back")) {
            dao.saveKey("key_allowBack", object.toString());
        } else {
            dao.saveKey("key_allowBack", null);
        }
    }

    /**
     * Example reply: {"wechat":true,"qq":false,"weibo":true,"quarorix":false}. weibo is always
     * true, and quarorix is false whenever PhotoUrlFormatUtil.isAli is true. An exception in any
     * check skips the reply entirely.
     */
    private void checkApp() {
        try {

            callback.put("wechat", UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN));
            callback.put("qq", TouchQQ.isQQInstalled(activity));
            callback.put("weibo", true);

            if(PhotoUrlFormatUtil.isAli(activity)){
                callback.put("quarorix", false);
            }else {
                callback.put("quarorix", TouchQuarorix.getApi(activity).isQuarorixAppInstalled());
            }
            nativePostMessage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url is required. An empty url does nothing. The download task is created and executed on the
     * UI thread.
     */
    private void downloadApp(JSONObject params) throws JSONException {
        final String url = params.getString("url");
        if (!TextUtils.isEmpty(url)) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppDownloadTask task = new AppDownloadTask(activity);
                    task.execute(url);
                }
            });
        }
    }

    /**
     * Returns the accumulated reply as text without sending it, logging it first.
     */
    public String callback() {

        Log.i(TAG, "==========->callback:" + callback);
        return callback.toString();

    }

    /**
     * Replies with the raw stored string under "user", which may be null when nothing was saved.
     */
    private void getUser() {
        UserDAO dao = new UserDAO(activity);
        System.out.println("!!! userParams getUser " + dao.readKey("user"));
        function.onResult(dao.readKey("user"));
    }

    /**
     * Public, so other code can apply a user object. All storage and sidebar work is deferred to
     * the UI thread. nickName is required: without it, only the "userParams" copy is saved, and
     * the resource-named key and the sidebar are left unchanged.
     */
    public void setUser(final JSONObject userParams) {
        UserDAO dao = new UserDAO(activity);

        System.out.println("!!!! userParams" + userParams.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.saveKey("userParams", userParams.toString());
                    String photoUrl = userParams.optString("photoUrl");
                    Log.e("photoUrl", photoUrl);
                    String stageIdKey = "stageId";
                    String nickName =userParams.getString("nickName");
                    Integer stageId = null;
                    // stageId stays null when absent, and officialFlag defaults to -1, so the
                    // sidebar can tell missing values apart.
                    if(userParams.has(stageIdKey)){
                        stageId = userParams.getInt(stageIdKey);

                    }

                    dao.saveKey(activity.getString(R.string.user), userParams.toString());
                    SidebarControllerHelper.getInstance().setSidebarProfile( stageId,nickName, photoUrl,userParams.optInt("officialFlag",-1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Stores the collection text under the key given by collectionName. Both keys are required,
     * and there is no reply either way.
     */
    private void setCollection(final String params) {
        UserDAO dao = new UserDAO(activity);
        try {
            JSONObject jsonParams = new JSONObject(params);
            dao.saveKey(jsonParams.getString("collectionName"), jsonParams.getString("collection"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * vendor is lower-cased, so "WeChat" and "wechat" both match. The status is saved before
     * dispatch. An unknown vendor only puts an error into callback, which is not sent until
     * something calls nativePostMessage.
     */
    private void socialLogin(final String params) {

        try {
            final JSONObject jsonParams = new JSONObject(params);
            String vendor = jsonParams.getString("vendor").toLowerCase();
            UserDAO dao = new UserDAO(activity);

            dao.saveKey(activity.getString(R.string.social_login_status), jsonParams.getString("status"));
            switch (vendor) {
                case "wechat":
                    wechatLogin();
                    break;
                case "qq":
                    qqLogin();
                    break;
                case "weibo":
                    weiboLogin();
                    break;
                case "quarorix":
                    quarorixLogin();
                    break;
                default:
                    callback.put("error", "no such login");
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * When WeChat is missing, the page gets an error reply and the user sees a toast. Otherwise
     * user info is requested with authorization, and the listener answers the page through the
     * reply callback.
     */
    private void wechatLogin() {
        final UMShareAPI umShareAPI = UMShareAPI.get(activity);

        try {
            if (!umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                callback.put("error", activity.getResources().getString(R.string.wechat_not_installed));
                nativePostMessage();
                activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.wechat_not_installed)));
            } else {

                UMShareConfig shareConfig = new UMShareConfig();
                shareConfig.isNeedAuthOnGetUserInfo(true);
                //友盟 平台配置对象
                umShareAPI.setShareConfig(shareConfig);
                umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMWechatAuthListener(activity, function));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as WeChat, but the install check uses TouchQQ. The catch only covers the JSON put.
     */
    private void qqLogin() {
        System.out.println("!!! qq login");

        if (!TouchQQ.isQQInstalled(activity)) {
            try {
                callback.put("error", activity.getResources().getString(R.string.qq_not_installed));
                nativePostMessage();
                activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.qq_not_installed)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            UMShareAPI umShareAPI = UMShareAPI.get(activity);

            UMShareConfig shareConfig = new UMShareConfig();
            shareConfig.isNeedAuthOnGetUserInfo(true);
            //友盟 平台配置对象
            umShareAPI.setShareConfig(shareConfig);

            umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMQQAuthListener(activity, function));
        }
    }

    /**
     * Has no install check. The whole request is posted to the UI thread, so this catch only
     * covers posting the runnable, not failures inside it.
     */
    private void weiboLogin() {
        try {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UMShareAPI umShareAPI = UMShareAPI.get(activity);

                    //配置 SDK 自定义选项
                    UMShareConfig shareConfig = new UMShareConfig();
                    shareConfig.isNeedAuthOnGetUserInfo(true);
                    //友盟 平台配置对象
                    umShareAPI.setShareConfig(shareConfig);


                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMSinaAuthListener(activity, function));

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new RunnableToast(activity, e.getMessage()));

        }
    }

    /**
     * Always returns an empty string. When the app is missing, only a toast is shown and the page
     * gets no reply. Otherwise the entry screen receives the reply callback through a static field
     * before login starts with the "getinfo,post" scope.
     */
    private String quarorixLogin() {
        if (!TouchQuarorix.getApi().isQuarorixAppInstalled()) {
            activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.quarorix_not_installed)));

        } else {
            quarorixEntryActivity.function = function;
            TouchQuarorix.getApi().login("getinfo,post");
        }
        return "";
    }


    /**
     * allow "unknown" shows a permission prompt on the UI thread and then builds the array on this
     * thread at once. OK sends {"isString":"true","value":[...]}, and cancel sends error
     * "user_cancel". Any other allow value builds the array and replies with the bare JSONArray. A
     * missing allow sends nothing.
     */
    private void getPhonebook(JSONObject params) {

        array = new JSONArray();
        System.out.println("!!!!! hello phonebook");

        try {
            if (params.getString("allow").equals("unknown")) {
                SweetAlertDialog.OnSweetClickListener okListener = new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        try {
                            callback.put("isString", "true");
                            callback.put("value", array);
                            nativePostMessage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        sweetAlertDialog.dismiss();
                    }
                };
                SweetAlertDialog.OnSweetClickListener cancelListener = new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        try {
                            callback.put("error", "user_cancel");
                            nativePostMessage();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sweetAlertDialog.dismiss();
                    }
                };

                activity.runOnUiThread(new RunnableAlert(activity, "是否允许大影家访问通讯录？", "确认权限", okListener, cancelListener, "允许", "取消"));

                // The prompt is only queued, so the query runs while the prompt is open. OK sends
                // whatever the array holds at the moment of the tap.
                makePhoneBookArray();
            } else {
                try {
                    makePhoneBookArray();
                    function.onResult(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Queries phone rows for each contact by CONTACT_ID. Spaces are stripped and every "+86" is
     * removed. Example: "+86 123 4567" becomes "1234567". An exception stops the loop and keeps
     * the numbers already added.
     */
    private void makePhoneBookArray() {
        Cursor cursor = null;
        Cursor cur = null;
        try {
            if (phonebookCallback) {
                cursor = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    cur = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

                    while (cur.moveToNext()) {
                        String phoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNumber = phoneNumber.replaceAll(" ", "");
                        phoneNumber = phoneNumber.replaceAll("\\+86", "");
                        array.put(phoneNumber);
                    }
                    cur.close();
                    // Nulling after close keeps the finally block from closing the same cursor
                    // twice.
                    cur = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Blocks the calling thread: a worker fills data with the token response and is joined before
     * the JSON is read. An errorMsg reply becomes {"error":...}. Otherwise the token from
     * results.snsInfo is used to fetch follows, which are replied as
     * {"value":[...],"isString":"1"}.
     */
    private void getQuarorixFollower() {
        URLDataPackage data = new URLDataPackage();
        UserDAO dao = new UserDAO(activity);

        TouchTeamLab teamLab = new TouchTeamLab(activity);
        String url = teamLab.getSNSTokenURL(dao.readKey("token"), dao.readKey("userId"), "1");

        Thread visit = new Thread(new RunnableSendToTeamlab(activity, url, data));

        visit.start();
        try {
            // join makes data complete before getJson is read. An interrupt is only printed, and
            // reading continues.
            visit.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject tokenInfo = data.getJson();
        try {
            System.out.println("!!! token info " + tokenInfo.toString());
            if (tokenInfo.has("errorMsg")) {
                JSONObject errorJSON = new JSONObject();
                errorJSON.put("error", tokenInfo.getString("errorMsg"));
                this.callBackPut(errorJSON);
            } else {
                // getFollowPackage is called directly on the current thread. Any missing nested
                // key throws JSONException, so no reply is sent.
                URLDataPackage dataPackage = TouchQuarorix.getFollowPackage(tokenInfo.getJSONObject("results").getJSONObject("snsInfo").getString("snsAccessToken"));

                JSONArray follow = dataPackage.getJson().getJSONObject("results").getJSONObject("data").getJSONArray("follows");
                JSONObject followJSON = new JSONObject();
                followJSON.put("value", follow);
                followJSON.put("isString", "1");
                this.callBackPut(followJSON);
            }
            nativePostMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value first. A null or empty one falls back to DefaultConfigUtils for the
     * same key. A missing key param sends no reply.
     */
    private void readConfigKey(JSONObject key) {
        UserDAO dao = new UserDAO(activity);
        try {
            String value = dao.readKey(key.getString("key"));
            if (TextUtils.isEmpty(value)) {
                value = DefaultConfigUtils.readKey(activity, key.getString("key"));
            }
            function.onResult(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies with the stored value, which may be null. The second log always prints the stored
     * "version" entry, whatever key was asked for.
     */
    private void getKey(JSONObject key) {
        UserDAO dao = new UserDAO(activity);
        try {
            System.out.println("native app send readkey " + key.optString("key"));
            System.out.println("native app send readkey value " + dao.readKey("version"));
            function.onResult(dao.readKey(key.getString("key")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty or missing key is ignored. A missing value is saved as an empty string. There is no
     * reply.
     */
    private void setKey(JSONObject key_value) {
        if (!TextUtils.isEmpty(key_value.optString("key"))) {

            UserDAO dao = new UserDAO(activity);
            try {

                dao.saveKey(key_value.optString("key"), key_value.optString("value"));
                System.out.println("!!!!!! key-value " + key_value.getString("key") + "   " + dao.readKey(key_value.getString("key")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saving runs on a new thread, and this method sends no reply itself.
     */
    private void saveToDarwinImage(JSONObject params) {
        Thread thread = new Thread(new RunnableSaveToDarwinImage(activity, params));
        thread.start();
    }

    /**
     * Sets the banner flag and queues the close-menu and exit on the UI thread. dao.clear() runs
     * right away on this thread without waiting for that runnable.
     */
    private void dataClear() {
        UserDAO dao = new UserDAO(activity);
        SharedPreferencesUtils.setParam(activity, MainActivity.MainGroupBanner, "1");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //强制关闭菜单并退出
                IWJSActivity activity = SidebarControllerHelper.getInstance().getTopActivity();
                if (activity != null) {
                    activity.closeMenu();
                    activity.getSidebar().resetMenuSelectStatus();
                    activity.exit();
                }
            }
        });
        dao.clear();
    }

    /**
     * Any failure, including having no active network, leaves the result false.
     */
    private boolean isOnline() {
        boolean isOnline = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            //if there is an error, assume there is no connection and return false
        }

        return isOnline;
    }

    public JSONObject getCallback() {
        return callback;
    }

    /**
     * Copies every key of object into callback, overwriting keys with the same name. Nothing is
     * sent until nativePostMessage.
     */
    public void callBackPut(JSONObject object) {
        try {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                callback.put(key, object.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the accumulator. Later puts and nativePostMessage use the new object.
     */
    public void setCallback(JSONObject callback) {
        this.callback = callback;
    }


    /**
     * Sends every key collected so far as one JSON string. Each call resends earlier keys too.
     */
    public void nativePostMessage() {
        function.onResult(callback.toString());

    }

}
