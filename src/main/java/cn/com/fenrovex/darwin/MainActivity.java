/*
 * Main screen that hosts a JavaScript-bridge web view beside native fragment scenes switched by
 * SceneManager. onCreate binds the views, reads the stored user record, builds the SceneManager
 * and then calls onXWalkReady. That method sets up the web view once and routes the launch intent:
 * browser data first, then a pending messageUrl or the scene extra. onNewIntent routes each later
 * intent the same way. EventBus subscribers handle logout, menu changes and profile updates on the
 * main thread, and touches are ignored until the web view is ready. Campaigns are fetched when the
 * timeline group page finishes, and a popup shows them while the MainGroupBanner preference is
 * "1".
 */
package cn.com.fenrovex.darwin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.MenuChangeEvent;
import cn.com.fenrovex.darwin.event.UserEvent;
import cn.com.fenrovex.darwin.helper.ActivityLifecycleHelper;
import cn.com.fenrovex.darwin.helper.KeyBackHelper;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableBindPush;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableToast;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ClearDialogEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.TimelineStatusEvent;
import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;
import cn.com.fenrovex.darwin.modules.service.api.response.CampaignResp;
import cn.com.fenrovex.darwin.scene.IScene;
import cn.com.fenrovex.darwin.scene.SceneManager;
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.ShareLoadingDialog;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.ui.widget.AdvertisementPopup;
import cn.com.fenrovex.darwin.utils.AppUtils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.utils.hotutils.SharedPreferencesUtils;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;
import cn.com.fenrovex.darwin.withoutnetwork.WithoutNetWorkReciever;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.StatService;
import com.socks.library.KLog;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.netease.pushservice.core.ServiceManager;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class MainActivity extends BaseActivity implements IWJSActivity, IScene {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate and used as the Context for the chat room and member-management intents
     * built while routing.
     */
    public static MainActivity instance;

    /**
     * Values read from the EXTRA_SCENE extra by handleScene, which acts on CHALLENGE, WEBVIEW and
     * TIMELINE only; any other value reaches the default branch and does nothing.
     */
    public static final int SCENE_CHALLENGE = 1000;
    public static final int SCENE_WEBVIEW = 1001;
    public static final int SCENE_TIMELINE = 1002;
    public static final int SCENE_NEWS = 1003;
    public static final String EXTRA_SCENE = "extra_scene";
    public static final String SCENE_WEBVIEW_URL = "webview_url";

    public MainActivity activity;
    @InjectView(R.id.login_web_view)
    public WVJBWebView web_view;
    @InjectView(R.id.bottom_menu)
    BottomMenu bottomMenu;
    private WithoutNetWorkReciever netWorkReciever;
    /**
     * Stays false until onXWalkReady runs, and dispatchTouchEvent swallows every touch while it is
     * false.
     */
    private boolean isXwalkReady;
    /**
     * SharedPreferences key. "1" lets the next campaign load show the popup; loadCampaign sets it
     * to "0" and logout sets it back to "1".
     */
    public static String MainGroupBanner = "MainGroupBanner";
    @InjectView(R.id.main_view)
    ViewGroup main_layout;
    @InjectView(R.id.container)
    ViewGroup containerView;

    /**
     * Pending route taken from an intent extra. Each routing branch consumes it and sets it back
     * to null, so the same target is not opened twice.
     */
    private String messageUrl = null;
    private UserDAO dao;
    private KeyBackHelper keyBackHelper;
    /**
     * Latest response callback from the "darwin" bridge handler, passed to the back-key helper so
     * a key press can answer the page.
     */
    private WVJBWebView.WVJBResponseCallback function = null;

    private DefaultHandler defaultHandler;

    /**
     * Guards the one-time web view setup in onXWalkReady, so repeated calls do not register the
     * clients and handler again.
     */
    private volatile boolean isInited;
    private SceneManager sceneManager;
    public ISidebar sideBar;
    public boolean isInTop;
    /**
     * Separate DAO used by loadCampaign to re-read the user record, token-related keys and session
     * keys on each load.
     */
    private UserDAO userDAO;
    private List<Campaign> campaigns;
    private JSONObject userInfo;

    public MainActivity() {
        keyBackHelper = new KeyBackHelper(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        setScreenOption();
        ButterKnife.inject(this);
        requestGetMacPermission();
        ServiceManager.getInstance().init(this);
        ServiceManager.getInstance().startService(this);
        dao = new UserDAO(this);
        try {
            // A missing or malformed "user" record throws here. The exception is only logged and
            // userInfo stays null.
            userInfo = new JSONObject(dao.readKey("user"));
        } catch (Exception e) {
            KLog.e(MyApplication.TAG, e);
        }
        // Needs web_view and containerView, so it must come after ButterKnife.inject has filled
        // them.
        sceneManager = new SceneManager(web_view, containerView, this, dao);
        // Reads the "messageUrl" extra into messageUrl before onXWalkReady below routes it.
        initEverything();
        userDAO = new UserDAO(getActivity());
        onXWalkReady();
        StatService.setDebugOn(true);
        AppUtils.adjustUnImmersiveHeight(web_view);
        reportMessageClickAction();
        // Registered last, so subscribers never run before sideBar and sceneManager exist.
        EventBus.getDefault().register(this);
    }

    private void requestGetMacPermission() {
        // Only the network-state permission is checked, but both Wi-Fi and network state are
        // requested under request code 1.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE"},
                    1);
        }
    }

    @Override
    protected int extraFlag() {
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        // The cleanup block runs only when a user record exists. unBindPush must precede
        // dao.clear() because it reads the "user" record that clear removes.
        if (dao.readKey(getString(R.string.user)) != null) {
            ActivityLifecycleHelper.getInstace().removeAcitivitysFromName(getLocalClassName());
            unBindPush();
            new RunnableToast(this, getString(R.string.error_login_other_device)).run();
            dao.clear();
            EventBus.getDefault().post(new ClearDialogEvent());
            SharedPreferencesUtils.setParam(this, MainGroupBanner, "1");
        }
        // The three native scenes are torn down on every logout, whether or not a user was stored.
        sceneManager.destoryView(ChallengeFragment.getRouterName());
        sceneManager.destoryView(TimelineFragment.getRouterName());
        sceneManager.destoryView(NewsFragment.getRouterName());
        // TextUtils.isEmpty also covers a null URL, so contains is reached only for a non-empty
        // URL. The login page is shown only when it is not already loaded.
        if (TextUtils.isEmpty(web_view.getUrl()) || !web_view.getUrl().contains("index_login.html")) {
            sceneManager.showScene(new ShowScene(dao.readKey(getString(R.string.url_head)) + "index_login.html#"));
            getSidebar().resetMenuSelectStatus();
        }
    }

    /**
     * Sends {"userId": <stored id>, "bind": false} through RunnableBindPush, run on the calling
     * thread. A missing user record or JSON failure is only printed.
     */
    private void unBindPush() {
        try {
            JSONObject userInfo = new JSONObject(dao.readKey("user"));
            JSONObject unBindObject = new JSONObject();
            unBindObject.put("userId", userInfo.optString("userId"));
            unBindObject.put("bind", false);
            RunnableBindPush runnable = new RunnableBindPush(this, unBindObject);
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the scene requested by the intent's EXTRA_SCENE value.
     */
    private void handleScene() {
        // With no EXTRA_SCENE extra the value defaults to SCENE_WEBVIEW, which shows the web view
        // and hides the fragment container.
        int sceneType = getIntent().getIntExtra(EXTRA_SCENE, SCENE_WEBVIEW);
        KLog.i(MyApplication.TAG,"=======>handlescene:"+sceneType);
        switch (sceneType) {
            case SCENE_CHALLENGE: {
                sceneManager.showScene(new ShowScene(ChallengeFragment.getRouterName()));
                break;
            }
            case SCENE_WEBVIEW: {
                web_view.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.GONE);
                // A messageUrl already taken from the "messageUrl" extra wins; otherwise the
                // SCENE_WEBVIEW_URL extra becomes the pending route.
                if (messageUrl == null) {
                    messageUrl = getIntent().getStringExtra(SCENE_WEBVIEW_URL);
                }
                break;
            }
            case SCENE_TIMELINE: {
                // Unlike the web view case, this overwrites any pending messageUrl with the
                // SCENE_WEBVIEW_URL extra before opening the timeline.
                messageUrl = getIntent().getStringExtra(SCENE_WEBVIEW_URL);
                sceneManager.showScene(new ShowScene(TimelineFragment.getRouterName()));
                break;
            }
            default:
                break;
        }
    }

    private void initEverything() {
        registerErrorReciever();
        Intent intent = getIntent();
        if (intent != null) {
            messageUrl = intent.getStringExtra("messageUrl");
        }
        // TouchQuarorix is created only when isAli reports false. Its instance is not kept in a
        // field.
        if (!PhotoUrlFormatUtil.isAli(this)) {
            new TouchQuarorix(this);
        }
        sideBar = new ISidebar(this);
        // Registers this activity with the sidebar helper; onDestroy releases it through
        // clearUnReference.
        SidebarControllerHelper.getInstance().put(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuChangeEvent(MenuChangeEvent menuChangeEvent) {
        sideBar.onMenuChanged(menuChangeEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInfoUpdate(UserEvent userEvent) {
        getSidebar().setSidebarProfile(userEvent.getNickName(), userEvent.getPhotoUrl());
    }

    private void registerErrorReciever() {
        // Listens for the custom "withoutnetwork" broadcast. The receiver is unregistered in
        // onDestroy.
        netWorkReciever = new WithoutNetWorkReciever();
        IntentFilter networkIntent = new IntentFilter();
        networkIntent.addAction("withoutnetwork");
        registerReceiver(netWorkReciever, networkIntent);
    }

    public String getWebViewUrl() {
        return web_view.getUrl();
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the scene subscriptions, EventBus registration, broadcast receiver and
        // sidebar registration before the framework's own destroy.
        sceneManager.unSubscribe();
        EventBus.getDefault().unregister(this);
        unregisterErrorReciever();
        SidebarControllerHelper.getInstance().clearUnReference(this);
        Log.e("MainActivity", "onDestroy");
        super.onDestroy();
    }

    private void unregisterErrorReciever() {
        unregisterReceiver(netWorkReciever);
    }

    protected void onXWalkReady() {
        // handleScene runs before the routing below, so a SCENE_WEBVIEW_URL extra can become
        // messageUrl and be routed in this same call.
        handleScene();
        isXwalkReady = true;
        if (!isInited) {
            isInited = true;
            WebSettings webSettings = web_view.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            // Remote debugging of web content is enabled only when the application info carries
            // the debuggable flag.
            WVJBWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            web_view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Campaigns load only when a finished URL contains this timeline group
                    // fragment. Other pages do nothing here.
                    if (url.contains("index_group.html#timeline?from=timeline")) {
                        loadCampaign();
                    }
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                    // Any SSL error cancels the load instead of proceeding.
                    sslErrorHandler.cancel();
                }
            });
            web_view.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                    return super.onJsAlert(webView, url, message, jsResult);
                }
            });
            // The DefaultHandler singleton is created lazily on the first bridge call. Each call
            // then stores its callback in function before delegating, so the back key answers the
            // most recent call.
            web_view.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
                @Override
                public void handler(String data, WVJBWebView.WVJBResponseCallback<String> callback) {
                    if (defaultHandler == null) {
                        DefaultHandler.initInstance();
                        defaultHandler = DefaultHandler.getInstance();
                    }
                    function = callback;
                    defaultHandler.handler(MainActivity.this, data, callback);
                }
            });
        }
        // Browser data takes precedence over a pending messageUrl here, the reverse of
        // onNewIntent.
        if (getIntent().getData() != null) {
            handleViewFromBrowser(getIntent());
        } else if (messageUrl != null) {
            if (NewsFragment.getRouterName().equals(messageUrl)) {
                sceneManager.showScene(new ShowScene(NewsFragment.getRouterName(), true));
            } else if (messageUrl.contains("ChatRoomActivity/")) {
                /*
                 * 群聊的跳转
                 * */
                String groupId = messageUrl.replace("ChatRoomActivity/", "");
                // 拼接参数
                Intent transIntent = new Intent();
                transIntent.setClass(instance, ChatRoomActivity.class);
                transIntent.putExtra("groupId", groupId);//传入 群组 id
                transIntent.putExtra("extraFrom", "notification");
                startActivity(transIntent);
            } else if (messageUrl.contains("apply_list")) {
                Intent intent = new Intent(instance, ManageJoinGroupMemActivity.class);
                startActivity(intent);
            } else if ("challenge_list".equals(messageUrl)) {
                sceneManager.showScene(new ShowScene(ChallengeFragment.getRouterName(), true));
                messageUrl = null;
            } else {
                // A URL is loaded only when the intent carries the "messageUrl" extra or
                // messageUrl already starts with the stored head. Example: head "H/" and extra
                // "a.html#b" loads "H/a.html#b"; an absolute "H/c.html" is loaded unchanged.
                String urlHead = dao.readKey(getString(R.string.url_head));
                if (getIntent().hasExtra("messageUrl") || (urlHead != null && messageUrl.startsWith(urlHead))) {
                    web_view.loadUrl(getIntent().hasExtra("messageUrl") ? urlHead + messageUrl : messageUrl);
                }
                KLog.i(MyApplication.TAG,"loadurl===>"+messageUrl);
            }
            messageUrl = null;
        }
        // Tells SceneManager the web view is usable once setup and the first routing are done.
        sceneManager.setWebViewReady(true);
        setScreenOption();
    }

    /**
     * Reports a stored click-action URL once. The key is cleared before the post starts, so a
     * failed post is not retried.
     */
    private void reportMessageClickAction() {
        try {
            final UserDAO dao = new UserDAO(this);
            final String url = dao.readKey("saveMessageClickActionUrl");
            if (url == null || url.trim().length() == 0) {
                return;
            }
            dao.saveKey("saveMessageClickActionUrl", null);

            // The post runs on a new plain thread, keeping network work off the main thread. Any
            // exception in the setup above is swallowed.
            new Thread(new Runnable() {
                public void run() {
                    TouchTeamLab teamLab = new TouchTeamLab(MainActivity.this);
                    teamLab.postUrlWithContext(MainActivity.this, url);
                }
            }).start();

        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the touch, so nothing reacts to taps before onXWalkReady.
        if (!isXwalkReady)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An open sidebar takes priority: any key event, press or release, closes it and is
        // consumed.
        if (sideBar.getMenuState()) {
            sideBar.closeMenu();
            return true;
        }

        return keyBackHelper.dispatchKeyEvent(this, event, web_view, function);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result for request code 765 dismisses the share loading dialog. Every result
        // is then passed to the share SDK.
        int REQUEST_CODE_SINA = 765;
        if (requestCode == REQUEST_CODE_SINA && resultCode == Activity.RESULT_CANCELED) {
            ShareLoadingDialog.dismissShareLoading();
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls in this activity read the new one.
        setIntent(intent);
        Log.e("mainactivity", "onnewIntent,intent:" + intent);
        // Runs before the null check, so a stored click action is reported even when no intent
        // arrives.
        reportMessageClickAction();
        if (intent == null) {
            return;
        }
        // Routing here mirrors onXWalkReady, except the final case opens a scene under the stored
        // URL head instead of loading the web view directly.
        messageUrl = intent.getStringExtra("messageUrl");
        if (messageUrl != null) {
            if (NewsFragment.getRouterName().equals(messageUrl)) {
                sceneManager.showScene(new ShowScene(NewsFragment.getRouterName(), true));
            } else if (messageUrl.contains("ChatRoomActivity/")) {
                /*
                 * 群聊的跳转
                 * */
                String groupId = messageUrl.replace("ChatRoomActivity/", "");
                Intent transIntent = new Intent();
                transIntent.setClass(instance, ChatRoomActivity.class);
                transIntent.putExtra("groupId", groupId);//传入 群组 id
                transIntent.putExtra("extraFrom", "notification");
                startActivity(transIntent);
                messageUrl = null;
            } else if (messageUrl.contains("apply_list")) {
                Intent joinintent = new Intent(instance, ManageJoinGroupMemActivity.class);
                startActivity(joinintent);
            } else if ("challenge_list".equals(messageUrl)) {
                sceneManager.showScene(new ShowScene(ChallengeFragment.getRouterName(), true));
                messageUrl = null;
            } else {
                sceneManager.showScene(new ShowScene(dao.readKey(getString(R.string.url_head)) + messageUrl));
                messageUrl = null;
            }
        } else {
            // Browser data is handled only when no messageUrl extra is present.
            if (intent.getData() != null) {
                handleViewFromBrowser(intent);
            }
        }

    }

    private void handleViewFromBrowser(Intent intent) {
        Uri uri = intent.getData();
        String url = uri.toString();
        // When the URL holds two question marks it is cut at the second one. Example: "p?a=1?b=2"
        // becomes "p?a=1".
        if (url.indexOf("?") != url.lastIndexOf("?")) {//防止同时两个?重定向
            int index = url.indexOf("?");
            if (index != -1) {
                int newIndex = url.indexOf("?", index + 1);
                uri = Uri.parse(url.substring(0, newIndex));
            }
        }
        String screenName = uri.getQueryParameter("screenName");
        // Any non-empty "user" record counts as logged in.
        boolean isLogin = !TextUtils.isEmpty(dao.readKey("user"));
        String targetUrl = null;
        if (!isLogin) {
            // A logged-out user always goes to the login page whatever the screenName. The next
            // URL, title parameters and side-page flag are saved for that page.
            targetUrl = "index_login.html#";
            dao.saveKey(getString(R.string.next_url), dao.readKey(getString(R.string.url_head)) + "index_login.html#");
            dao.saveKey(getString(R.string.title_params), "{\"title\":'noTitle',\"back\":False}");
            dao.saveKey("loadSideHtml", "0");
        } else
        if ("sp_user".equals(screenName)) {
            UserDAO dao = new UserDAO(this);
            try {
                JSONObject userInfo = new JSONObject(dao.readKey("user"));
                // 跳转到 mypage
                if (userInfo != null && userInfo.getString("userId") != null && userInfo.getString("userId").equals(uri.getQueryParameter("userId"))) {
                    targetUrl = "index_mypage.html#main/-/gallery";
                } else {
                    targetUrl = "index_mypage.html#main-native/" + uri.getQueryParameter("userId") + "/gallery?from=timeline";
                }
            } catch (Exception e) {
                Log.e(MyApplication.TAG, "", e);
            }
        } else if ("sp_detail".equals(screenName)) {
            targetUrl = "index_mypage.html#photo-native/" + uri.getQueryParameter("photoId") + "?from=timeline";
        } else if ("sp_challenge".equals(screenName) || "sp_challenge_clear".equals(screenName)) {
            targetUrl = "index_challenge.html#detail-native/" + uri.getQueryParameter("challengeId") + "?from=timeline";
        } else if ("sp_group".equals(screenName)) {
            targetUrl = "index_group.html#detail/" + uri.getQueryParameter("groupId") + "?from=timeline";
        }
        // Relative targets get the stored URL head as prefix. A logged-in user with an unknown or
        // missing screenName lands on the timeline scene.
        if (targetUrl != null) {
            sceneManager.showScene(new ShowScene(this.dao.readKey(getResources().getString(R.string.url_head)) + targetUrl));
        } else if (isLogin) {
            sceneManager.showScene(new ShowScene(TimelineFragment.getRouterName(), true));
        }
    }

    //manual page time statistics
    @Override
    protected void onResume() {
        super.onResume();
        // isInTop is true only between onResume and onPause.
        isInTop = true;
        CrabSDK.onResume(this);
        StatService.onPageStart(this, "主界面");
    }

    //manual page time statistics
    @Override
    protected void onPause() {
        isInTop = false;
        CrabSDK.onPause(this);
        super.onPause();
        StatService.onPageEnd(this, "主界面");
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public WVJBWebView getWebview() {
        return web_view;
    }

    @Override
    public void showMenu() {
        sideBar.openMenu();
    }

    @Override
    public void closeMenu() {
        sideBar.closeMenu();
    }

    @Override
    public void onMenuSelected() {

    }

    @Override
    public ISidebar getSidebar() {
        return sideBar;
    }

    @Override
    public void exit() {
        sceneManager.destoryView(ChallengeFragment.getRouterName());
    }

    @Override
    public void showBottomMenu(boolean visibility) {
        bottomMenu.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnTop(Class<?> fragmentClass) {
        // While the web view is visible, only WVJBWebView.class counts as on top. Otherwise the
        // answer is whether a fragment tagged with the class's simple name exists.
        if (web_view.getVisibility() == View.VISIBLE) {
            return fragmentClass == WVJBWebView.class;
        } else {
            return getFragmentManager().findFragmentByTag(fragmentClass.getSimpleName()) != null;
        }
    }

    public void changeTimelineLikeData(TimelineStatusEvent param) {
        TimelineFragment timelineFragment = sceneManager.getTimelineFragment();
        // Like changes are dropped when no timeline fragment exists.
        if (timelineFragment != null) {
            timelineFragment.changeLikeData(param);
        }
    }

    private void loadCampaign() {
        String token = "";
        String userId = "";
        try {
            // The user record is re-read on each load. If it is missing, token and userId stay
            // empty and the request is still sent.
            userInfo = new JSONObject(userDAO.readKey("user"));
        } catch (Exception e) {
            userInfo = null;
        }
        if (userInfo != null) {
            token = userInfo.optString("accessToken");
            userId = userInfo.optString("userId");
        }
        String version = "23";
        String sessionId = userDAO.readKey("sessionId");
        String ticket = userDAO.readKey("ticket");
        String authCd = TouchTeamLab.getAuthCd("DARWIN_API_1098");
        Observable<CampaignResp> campaigns = ApiManager.getCampaigns(version, authCd, token, userId, ticket, sessionId);
        // The request runs on the IO scheduler and its results are delivered on the main thread.
        // Errors are ignored.
        campaigns
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CampaignResp>() {
                    @Override
                    public void onCompleted() {
                        Log.e("campaign", "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CampaignResp campaignResp) {
                        // Only a 200 status with a non-empty campaign list is kept. The popup
                        // shows only while the banner flag reads "1", which is also the default
                        // when unset, and the flag is set to "0" first so it shows once until
                        // logout resets it.
                        if (200 == campaignResp.status && campaignResp.results != null) {
                            if (campaignResp.results.campaigns.size() > 0) {
                                MainActivity.this.campaigns = campaignResp.results.campaigns;
                                if (SharedPreferencesUtils.getParam(MainActivity.this, MainGroupBanner, "1").equals("1")) {
                                    SharedPreferencesUtils.setParam(MainActivity.this, MainGroupBanner, "0");
                                    showAdvert(MainActivity.this.campaigns);
                                }
                            }
                        }
                    }
                });
    }

    private void showAdvert(List<Campaign> campaigns) {
        // A null or empty list shows nothing.
        if (campaigns != null && campaigns.size() > 0) {
            new AdvertisementPopup(getActivity(), getActivity(), campaigns, 2).show();
        }
    }
}
