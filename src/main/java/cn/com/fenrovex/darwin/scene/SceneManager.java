/*
 * Switches one activity between a WVJBWebView and a native fragment container in answer to
 * ShowScene events delivered on the main thread by the default EventBus. Each event first tells
 * BottomMenuVisibilityHelper whether its target is a native or a web page. It then steers the web
 * view (back, reload) or, for a logged-in user and a known route, hides the web view, shows the
 * container and usually places a cached or newly built fragment in R.id.container. Any other
 * target is loaded as a URL. The constructor registers with the bus, and unSubscribe must undo
 * that.
 */
package cn.com.fenrovex.darwin.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.MenuChangeEvent;
import cn.com.fenrovex.darwin.event.ShowChallengeGuideEvent;
import cn.com.fenrovex.darwin.event.ShowTimeLineGuildeEvent;
import cn.com.fenrovex.darwin.helper.BottomMenuVisibilityHelper;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeIntroFragment;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumSearchFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumsFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;

import com.baidu.crabsdk.CrabSDK;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Scene manager
 * <p>
 * 主要用于管理原生与H5页面的切换。目前包括首页，通知中心，挑战晋级，相册4个页面。
 */
public class SceneManager {
    private static final String TAG = "SceneManager";

    /**
     * Shown for web routes and for history-back events; hidden whenever a native route is
     * displayed, although several native routes still load index.html into it while it is hidden.
     */
    private WVJBWebView webview;
    private UserDAO dao;
    private boolean isLogin; //是否已判断为已登录
    /**
     * Changed only through setWebViewReady and false until then; while false, the Timeline, album
     * and search routes skip loading index.html and skip the page check that forces a rebuild.
     */
    private boolean webViewReady;  //webview是否加载ready
    private Activity context; // activity
    private ViewGroup containerView; // container

    private BottomMenuVisibilityHelper bottomMenuVisibilityHelper;

    /**
     * Cached fragments survive between events, so returning to a route reuses the same instance;
     * an entry is replaced when forceFresh is set and cleared to null by destoryView.
     */
    private TimelineFragment timelineFragment; // 首页
    private ChallengeFragment challengeFragment; // 挑战晋级
    private NewsFragment newsFragment; // 通知中心
    private PhotoAlbumsFragment photoAlbumsFragment; //影家相册目录
    private PhotoAlbumSearchFragment photoAlbumSearchFragment; //影家相册搜索

    /**
     * Registers with the bus at once, so events posted after construction are handled even before
     * setWebViewReady has been called.
     */
    public SceneManager(WVJBWebView webView, ViewGroup container, IWJSActivity activity, UserDAO userDAO) {
        webview = webView;
        containerView = container;
        // The activity supplies the fragment manager, the launching intent whose extras seed
        // fragment arguments, and the context for strings, statistics and startActivity.
        context = activity.getActivity();
        dao = userDAO;
        // The helper is built from the same activity wrapper and is given the native or web mode
        // on every event.
        bottomMenuVisibilityHelper = new BottomMenuVisibilityHelper(activity);
        EventBus.getDefault().register(this);
    }

    /**
     * The default EventBus keeps registered subscribers until they are unregistered, so without
     * this call the object keeps receiving ShowScene events after its owner is gone.
     */
    public void unSubscribe() {
        EventBus.getDefault().unregister(this);
    }


    // 利用dao中的user判断是否登录
    private boolean checkLogin() {
        // Latches: once a non-empty "user" value has been read, later calls return true without
        // reading the dao again; while the value is missing or empty, each call reads it again.
        if (!isLogin) {
            isLogin = !TextUtils.isEmpty(dao.readKey("user"));
        }
        return isLogin;
    }

    /**
     * Show scene.
     * 页面跳转Event处理
     *
     * @param showScene 页面跳转event，该class包括目的页面（需要跳到的页面），页面跳转的方式和需要传递的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showScene(ShowScene showScene) {
        KLog.i(TAG, "===showScene===>" + showScene.target + "," + showScene.showType + "," + webview.getUrl());

        // Any exception thrown while handling the event is caught at the end of the method, logged
        // and uploaded, so it does not reach EventBus dispatch.
        try {
            //重置 bottom menu 底部按钮
            if (TimelineFragment.getRouterName().equals(showScene.target)
                    || ChallengeFragment.getRouterName().equals(showScene.target)
                    || NewsFragment.getRouterName().equals(showScene.target)
                    || PhotoAlbumsFragment.getRouterName().equals(showScene.target)) {
                //是原生页面
                bottomMenuVisibilityHelper.setMenuController(BottomMenuVisibilityHelper.MENU_CONTROLLER_NATIVE);
                // This runs for every event, history-back and refresh included, before the show
                // type is examined; the mode is set before the page change is reported.
                bottomMenuVisibilityHelper.onPageChange(BottomMenuVisibilityHelper.PageChangeFrom.NATIVE, showScene.target);
            } else {
                //是webview页面
                bottomMenuVisibilityHelper.setMenuController(BottomMenuVisibilityHelper.MENU_CONTROLLER_WEB);
                // Every target outside the four route names above lands here, including
                // PhotoAlbumSearchFragment, finish_page and plain URLs.
                bottomMenuVisibilityHelper.onPageChange(BottomMenuVisibilityHelper.PageChangeFrom.WEB, showScene.target);
            }

            // Goes back only when the web view has history, but shows the web view and hides the
            // container either way, so a back event from a native page returns to the web page as
            // it stands.
            if (showScene.showType == ShowScene.SHOW_TYPE_HISTORY_BACK) {
                if (webview.canGoBack()) {
                    webview.goBack();
                }
                webview.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.GONE);
            } else if (showScene.showType == ShowScene.SHOW_TYPE_REFRESH) {

                // Reload leaves visibility unchanged, so it only affects what the web view shows
                // while it is already visible.
                webview.reload();

            } else {
                // The case labels are literal class names; every native case does nothing while
                // checkLogin is false, so for a logged-out user the event only updates the bottom
                // menu helper.
                switch (showScene.target) {
                    case "NewsFragment":
                        if (checkLogin()) {
                            webview.setVisibility(View.GONE);

                            // The hidden web view is reset to index.html under the base URL stored
                            // in the dao under the key named by R.string.url_head.
                            webview.loadUrl(dao.readKey(context.getString(R.string.url_head)) + "index.html");
                            containerView.setVisibility(View.VISIBLE);
                            if (newsFragment == null) {
                                newsFragment = new NewsFragment();
                                Bundle arguments = this.getIntent().getExtras();

                                // Arguments start from the activity intent's extras; putAll lets
                                // the event's extra override keys with the same name, and when
                                // there is no extra the page is marked as opened from TIMELINE.
                                if (showScene.extra != null) {
                                    if (arguments == null) {
                                        arguments = new Bundle();
                                    }
                                    arguments.putAll(showScene.extra);

                                } else {
                                    if (arguments == null) {
                                        arguments = new Bundle();
                                    }
                                    arguments.putString("extraPageFrom", "TIMELINE");
                                }
                                newsFragment.setArguments(arguments);
                            } else if (showScene.forceFresh) {
                                context.getFragmentManager().beginTransaction().remove(newsFragment)
                                        .commitAllowingStateLoss();
                                newsFragment = new NewsFragment();
                                Bundle arguments = this.getIntent().getExtras();

                                if (showScene.extra != null) {
                                    if (arguments == null) {
                                        arguments = new Bundle();
                                    }
                                    arguments.putAll(showScene.extra);
                                } else {
                                    if (arguments == null) {
                                        arguments = new Bundle();
                                    }
                                    arguments.putString("extraPageFrom", "TIMELINE");
                                }
                                newsFragment.setArguments(arguments);
                            }
                            // Replacing only when the fragment is not yet added avoids committing
                            // it again while it is already in the container;
                            // commitAllowingStateLoss lets the transaction run after the activity
                            // has saved its state, at the risk of the change being lost on
                            // restore.
                            if (!newsFragment.isAdded()) {
                                context.getFragmentManager().beginTransaction()
                                        .replace(R.id.container, newsFragment, NewsFragment.class.getSimpleName())
                                        .commitAllowingStateLoss();
                            }

                            H5StatisticsUtil.addStatistic(context, "通知中心");
                        }
                        break;

                    case "TimelineFragment":
                        if (checkLogin()) {
                            webview.setVisibility(View.GONE);
                            if (webViewReady) {
                                //webview 停留在登录页或主页子路由时，强制重建首页
                                if (!TextUtils.isEmpty(webview.getUrl()) && (webview.getUrl().contains("index_login.html") || webview.getUrl().contains("index_main.html#"))) {
                                    // Changes the event itself, so the fragment choice below,
                                    // which reads forceFresh, rebuilds the timeline; this has to
                                    // stay ahead of that check. Example: a web view sitting on
                                    // index_main.html# with a cached timeline leads to a remove
                                    // and a new TimelineFragment.
                                    showScene.forceFresh = true;
                                }
                                webview.loadUrl(dao.readKey(context.getString(R.string.url_head)) + "index.html");
                            }
                            containerView.setVisibility(View.VISIBLE);
                            if (timelineFragment == null) {
                                timelineFragment = new TimelineFragment();
                                // The timeline gets only the intent's extras; the event's extra is
                                // not merged, and the instance built on forceFresh below is given
                                // no arguments.
                                timelineFragment.setArguments(this.getIntent().getExtras());
                            } else if (showScene.forceFresh) {
                                if (timelineFragment != null) {
                                    context.getFragmentManager().beginTransaction().remove(timelineFragment)
                                            .commitAllowingStateLoss();
                                }
                                timelineFragment = new TimelineFragment();
                            }
                            if (!timelineFragment.isAdded()) {
                                context.getFragmentManager().beginTransaction()
                                        .replace(R.id.container, timelineFragment, TimelineFragment.class.getSimpleName())
                                        .commitAllowingStateLoss();
                            }

                            H5StatisticsUtil.addStatistic(context, "影家首页");
                            // Tells the bottom menu that the timeline item is current, with
                            // FROM_NONE as the origin.
                            MenuChangeEvent menuChangeEvent = new MenuChangeEvent(MenuChangeEvent.FROM_NONE, BottomMenu.MenuItem.TIMELINE);
                            EventBus.getDefault().post(menuChangeEvent);

                            // The timeline guide is posted only when both keys read exactly
                            // "true"; for example, ChallengeGuideSecondShow "true" with
                            // ShouldShowTimelineGuide "false" posts nothing.
                            if (!TextUtils.isEmpty(dao.readKey("ChallengeGuideSecondShow")) &&
                                    "true".equals(dao.readKey("ChallengeGuideSecondShow")) &&
                                    !TextUtils.isEmpty(dao.readKey("ShouldShowTimelineGuide")) &&
                                    "true".equals(dao.readKey("ShouldShowTimelineGuide"))) {
                                // 显示首页引导
                                EventBus.getDefault().post(new ShowTimeLineGuildeEvent());
                            }
                        }
                        break;

                    case "ChallengeFragment":
                        if (checkLogin()) {

                        webview.setVisibility(View.GONE);
                            // Unlike the Timeline and album routes, this load does not wait for
                            // webViewReady.
                            webview.loadUrl(dao.readKey(context.getString(R.string.url_head)) + "index.html");
                            containerView.setVisibility(View.VISIBLE);

                        // While this key reads null, each challenge event shows a new, uncached
                        // ChallengeIntroFragment tagged with its route name instead of the
                        // challenge page; the break below leaves the switch, so no statistic is
                        // recorded for this path.
                        if (dao.readKey("key_show_scene_challenge_intro") == null) {
                            ChallengeIntroFragment fragment = new ChallengeIntroFragment();

                            Bundle arguments = this.getIntent().getExtras();

                            if (showScene.extra != null) {
                                if (arguments == null) {
                                    arguments = new Bundle();
                                }
                                arguments.putAll(showScene.extra);
                            }

                            fragment.setArguments(arguments);

                            context.getFragmentManager().beginTransaction()
                                    .replace(R.id.container, fragment, ChallengeIntroFragment.getRouterName())
                                    .commitAllowingStateLoss();
                            break;
                        } else {
                            if (challengeFragment == null) {
                                challengeFragment = new ChallengeFragment();
                                Bundle arguments = this.getIntent().getExtras();

                                if (showScene.extra != null) {
                                    if (arguments == null) {
                                        arguments = new Bundle();
                                    }
                                    arguments.putAll(showScene.extra);
                                }

                                challengeFragment.setArguments(arguments);
                            } else if (showScene.forceFresh) {
                                if (challengeFragment != null) {
                                    context.getFragmentManager().beginTransaction().remove(challengeFragment)
                                            .commitAllowingStateLoss();
                                }
                                challengeFragment = new ChallengeFragment();

                                Bundle arguments = this.getIntent().getExtras();

                                if (showScene.extra != null) {
                                    if (arguments == null) {
                                        arguments = new Bundle();
                                    }
                                    arguments.putAll(showScene.extra);
                                }
                                challengeFragment.setArguments(arguments);
                            } else {

                                // Only a reused instance receives the event's extra, through
                                // onNewIntent, and that extra may be null; the second challenge
                                // guide check also runs only on this path, not when the fragment
                                // is first built or rebuilt.
                                challengeFragment.onNewIntent(showScene.extra);

                                if (!TextUtils.isEmpty(dao.readKey("ChallengeGuideFirst")) && //已经显示过挑战引导，开始第二个挑战引导
                                        TextUtils.isEmpty(dao.readKey("ChallengeGuideSecondShow")) && //没有显示过第二个挑战引导
                                        !TextUtils.isEmpty(dao.readKey("ChallengeSuccess")) //玩家完成了第一个挑战任务，开始显示第二个挑战引导
                                        ) {
                                    EventBus.getDefault().post(new ShowChallengeGuideEvent());
                                }
                            }
                            if (!challengeFragment.isAdded()) {
                                context.getFragmentManager().beginTransaction()
                                        .replace(R.id.container, challengeFragment, ChallengeFragment.class.getSimpleName())
                                        .commitAllowingStateLoss();
                            }
                        }

                            H5StatisticsUtil.addStatistic(context, "挑战晋级");
                        }
                        break;

                    case "PhotoAlbumsFragment":
                        if (checkLogin()) {
                        webview.setVisibility(View.GONE);
                        // Same readiness gate and rebuild trigger as the Timeline route.
                        if (webViewReady) {
                            //webview 停留在登录页或主页子路由时，强制重建相册页
                            if (!TextUtils.isEmpty(webview.getUrl()) && (webview.getUrl().contains("index_login.html") || webview.getUrl().contains("index_main.html#"))) {
                                showScene.forceFresh = true;
                            }
                            webview.loadUrl(dao.readKey(context.getString(R.string.url_head)) + "index.html");
                        }

                        containerView.setVisibility(View.VISIBLE);

                        // Albums follow the News argument rules, except that nothing is added when
                        // the event has no extra.
                        if (photoAlbumsFragment == null) {
                            photoAlbumsFragment = new PhotoAlbumsFragment();
                            Bundle arguments = this.getIntent().getExtras();

                            if (showScene.extra != null) {
                                if (arguments == null) {
                                    arguments = new Bundle();
                                }
                                arguments.putAll(showScene.extra);
                            }
                            photoAlbumsFragment.setArguments(arguments);

                        } else if (showScene.forceFresh) {
                            // No null check is needed here, because the null case is handled by
                            // the branch above.
                            context.getFragmentManager().beginTransaction().remove(photoAlbumsFragment)
                                    .commitAllowingStateLoss();
                            photoAlbumsFragment = new PhotoAlbumsFragment();
                            Bundle arguments = this.getIntent().getExtras();

                            if (showScene.extra != null) {
                                if (arguments == null) {
                                    arguments = new Bundle();
                                }
                                arguments.putAll(showScene.extra);
                            }

                            photoAlbumsFragment.setArguments(arguments);
                        }
                        if (!photoAlbumsFragment.isAdded()) {
                            context.getFragmentManager().beginTransaction()
                                    .replace(R.id.container, photoAlbumsFragment,
                                            PhotoAlbumsFragment.class.getSimpleName())
                                    .commitAllowingStateLoss();
                        }
                            H5StatisticsUtil.addStatistic(context, "影家相册");
                        }
                        break;

                    case "PhotoAlbumSearchFragment":
                        if (checkLogin()) {
                        webview.setVisibility(View.GONE);

                        if (webViewReady) {
                            //webview 停留在登录页或主页子路由时，标记强制刷新
                            if (!TextUtils.isEmpty(webview.getUrl()) && (webview.getUrl().contains("index_login.html") || webview.getUrl().contains("index_main.html#"))) {
                                showScene.forceFresh = true;
                            }
                            webview.loadUrl(dao.readKey(context.getString(R.string.url_head)) + "index.html");
                        }

                        containerView.setVisibility(View.VISIBLE);

                        // The search page keeps no instance here. Each event starts it again with
                        // the merged bundle's "searchStr" string.
                        Bundle arguments = this.getIntent().getExtras();
                        if (showScene.extra != null) {
                            if (arguments == null) {
                                arguments = new Bundle();
                            }
                            arguments.putAll(showScene.extra);
                        }
                        Intent intent = new Intent(context, PhotoAlbumSearchFragment.class);
                        intent.putExtra("searchStr", arguments == null ? null : arguments.getString("searchStr"));

                        context.startActivity(intent);
                            H5StatisticsUtil.addStatistic(context, "影家相册搜索");
                        }
                        break;

                    // finish_page leaves both views as they are; only the bottom-menu update above
                    // applies.
                    case "finish_page":
                        break;
                    default:
                        // Any other target is treated as a URL: the web view loads it and takes
                        // the screen, and failures here are logged locally instead of reaching the
                        // outer handler.
                        try {
                            webview.setVisibility(View.VISIBLE);
                            webview.loadUrl(showScene.target);
                            containerView.setVisibility(View.GONE);

                        } catch (Exception e) {
                            Log.e("", e.getMessage());
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Logs the target and reports the exception through CrabSDK.uploadCrash; nothing
            // further is done with the event.
            KLog.e(TAG, "===showScene===>" + showScene.target, e);
            CrabSDK.uploadCrash(e);
        }
    }

    /**
     * The activity's launching intent, whose extras are the base bundle for each fragment's
     * arguments.
     */
    private Intent getIntent() {
        return context.getIntent();
    }


    /**
     * Is web view ready boolean.
     *
     * @return the boolean
     */
    public boolean isWebViewReady() {
        return webViewReady;
    }

    /**
     * Sets web view ready.
     *
     * @param webViewReady the web view ready
     */
    public void setWebViewReady(boolean webViewReady) {
        this.webViewReady = webViewReady;
    }

    /**
     * 销毁View
     *
     * @param tag {@link ShowScene#target}
     */
    public void destoryView(String tag) {
        // Handles only the challenge, timeline and news routes, and any other tag does nothing. A
        // fragment is removed and its cache cleared only while it is added, so a cached instance
        // that is not added stays cached; after a clear, the next event for that route builds a
        // new one.
        if (ChallengeFragment.getRouterName().equals(tag)) {
            if (challengeFragment != null && challengeFragment.isAdded()) {
                context.getFragmentManager().beginTransaction()
                        .remove(challengeFragment)
                        .commitAllowingStateLoss();
                challengeFragment = null;
            }
        } else if (TimelineFragment.getRouterName().equals(tag)) {
            if (timelineFragment != null && timelineFragment.isAdded()) {
                context.getFragmentManager().beginTransaction()
                        .remove(timelineFragment)
                        .commitAllowingStateLoss();
                timelineFragment = null;
            }
        } else if (NewsFragment.getRouterName().equals(tag)) {
            if (newsFragment != null && newsFragment.isAdded()) {
                context.getFragmentManager().beginTransaction()
                        .remove(newsFragment)
                        .commitAllowingStateLoss();
                newsFragment = null;
            }
        }
    }

    /**
     * Null before the first logged-in Timeline event and after destoryView has cleared it.
     */
    public TimelineFragment getTimelineFragment() {
        return timelineFragment;
    }
}
