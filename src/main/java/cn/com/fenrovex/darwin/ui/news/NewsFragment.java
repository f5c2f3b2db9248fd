/*
 * Shows the user's news feed with a banner carousel above it, and routes taps on feed items or
 * banners to other screens. onCreate parses the stored user JSON and reads the entry page.
 * onViewCreated sets up the list through initViews and, when user info was parsed, requests the
 * first feed page and the banners. Feed paging shares lastUpdateTime and hasMore: each successful
 * response updates them and each load-more call reads them. Item and banner taps may go through
 * startNextSceneByNewsDetail, whose response ends in transferToNextScene, transtoTmall or an
 * EventBus scene change, while a Timer advances the banner until onDestroyView cancels it.
 */
package cn.com.fenrovex.darwin.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.PhotoCommentActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.adapter.NewsBannerAdapter;
import cn.com.fenrovex.darwin.adapter.NewsListAdapter;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.stack.ListenToBackStack;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.request.BannerReq;
import cn.com.fenrovex.darwin.modules.service.api.request.NewsDetailReq;
import cn.com.fenrovex.darwin.modules.service.api.request.NewsListReq;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.BannerBean;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.NewsBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.BannerResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.NewsDetailResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.NewsListResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.BaseFragment;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.utils.UiUtils;
import cn.com.fenrovex.darwin.utils.UrlUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.socks.library.KLog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsFragment extends BaseFragment implements NewsBannerAdapter.OnItemClickListener {

    /**
     * Values for EXTRA_PAGE_FROM; setBack switches on them to choose which scene the back button
     * posts.
     */
    public interface PageFrom {
        String TIMELINE = "TIMELINE";//从首页过来
        String CHALLENGE = "CHALLENGE";//从任务列表过来
        String SETTING = "SETTING";//从个人中心过来
        String TEACHER = "TEACHER";//从先生列表过来
    }

    /**
     * Argument key read in onCreate; when it is absent the entry page defaults to TIMELINE.
     */
    public static final String EXTRA_PAGE_FROM = "extraPageFrom";
    /**
     * Items requested per feed page; a response with exactly this many items and an updateTime is
     * the only case that keeps hasMore true.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Paging cursor sent as req.start; it is null for the first request and is replaced by the
     * updateTime of each full page.
     */
    private String lastUpdateTime;

    @InjectView(R.id.news_container)
    View newsContainer;
    @InjectView(R.id.news_list)
    XRecyclerView newsList;
    @InjectView(R.id.tv_null_info)
    TextView tv_null_info;
    @InjectView(R.id.titlebar_back)
    ImageView backView;
    @InjectView(R.id.toolbar_title)
    TextView titleView;
    @InjectView(R.id.toolbar_unread)
    TextView unReadCountView;
    @InjectView(R.id.banner_pager)
    ViewPager bannerPager;
    private NewsListAdapter newsListAdapter;
    private ErrorContainerView errorContainerView;

    private UserDAO userDAO;
    private JSONObject userInfo;
    private Activity mActivity;

    private String pageFrom;//从哪个页面进来，返回时需要返回该页面.
    private Timer timer;
    /**
     * Starts true so the first load goes out; once false, loadDataFromApi only ends the load-more
     * state and shows a toast.
     */
    private boolean hasMore=true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so transferToNextScene can start activities; it falls back to getActivity() when
        // this is null.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure here, such as stored user data that is not valid JSON, is logged and leaves
        // userInfo null, which makes onViewCreated skip both network loads.
        try {
            userDAO = new UserDAO(getActivity());
            userInfo = new JSONObject(userDAO.readKey("user"));
        } catch (Exception e) {
            KLog.e(MyApplication.TAG, e);
        }

        pageFrom = getArguments().getString(EXTRA_PAGE_FROM, PageFrom.TIMELINE);

        // Persists the resolved entry page through UserDAO under a fixed key.
        userDAO.saveKey("DaoKeys.News.FROM_PAGE_KEY", pageFrom);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Both loads read userId and accessToken from userInfo, so they run only when onCreate
        // parsed it.
        if (userInfo != null) {
            loadDataFromApi();
            loadBanner();
        }
    }

    /**
     * Requests the banner list with the same user, token, ticket and session fields as the other
     * requests; the result arrives on the main thread and, if non-empty, fills and starts the
     * carousel.
     */
    private void loadBanner() {
        BannerReq req = new BannerReq();
        req.userId = userInfo.optString("userId");
        // Each request type passes its own fixed code to TouchTeamLab.getAuthCd together with the
        // user id.
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0036", String.valueOf(req.userId));
        req.token = userInfo.optString("accessToken");
        req.ticket = userDAO.readKey("ticket");
        req.sessionId = userDAO.readKey("sessionId");

        ApiManager.getApiService()
                .banner(req.toMap())
                .compose(this.<BaseResp<BannerResult>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BannerResult>() {
                    @Override
                    public void onSuccess(BaseResp<BannerResult> resp) {
                        // An empty or missing banner list leaves the pager's visibility unchanged
                        // and starts no timer.
                        if (resp.results != null && resp.results.getBanner().size() > 0) {
                            bannerPager.setVisibility(View.VISIBLE);
                            bannerPager.setAdapter(new NewsBannerAdapter(resp.results.getBanner(), NewsFragment.this));
                            // Starts at Integer.MAX_VALUE / 2, i.e. 1073741823; startAutoChange
                            // also jumps back here after reaching the adapter's last position.
                            bannerPager.setCurrentItem(Integer.MAX_VALUE / 2);
                            startAutoChange();
                        }
                    }
                });
    }

    /**
     * Cancels any earlier timer first, so repeated banner loads, such as after a reload tap, leave
     * only one timer paging the carousel.
     */
    private void startAutoChange() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // First tick after 2000 ms, then every 2000 ms; the task runs on the Timer thread, so the
        // pager is touched only inside runOnUiThread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Skips the tick while the fragment is detached or its activity is finishing; the
                // timer itself keeps running until onDestroyView cancels it.
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int currentItem = bannerPager.getCurrentItem();
                            // Moves one page forward; at the adapter's last position it returns to
                            // Integer.MAX_VALUE / 2 instead of going past the end.
                            if (currentItem == (bannerPager.getAdapter().getCount() - 1)) {
                                currentItem = Integer.MAX_VALUE / 2;
                            } else {
                                currentItem++;
                            }
                            bannerPager.setCurrentItem(currentItem);
                        }
                    });
                }
            }
        }, 2000, 2000);
    }

    /**
     * Fetches one feed page of PAGE_SIZE items from lastUpdateTime, appends it to the adapter and
     * updates the paging state; called for the first page, on load-more and on reload.
     */
    private void loadDataFromApi() {
        // After a short page, this ends the list's loading indicator and shows a toast instead of
        // sending a request.
        if(!hasMore){
            newsList.loadMoreComplete();
            UiUtils.toast(getActivity(),"Dawrin："+"没有更多了");
            return;
        }

        NewsListReq req = new NewsListReq();
        req.count = PAGE_SIZE;
        req.start = lastUpdateTime;
        req.userId = userInfo.optString("userId");
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0035", String.valueOf(req.userId));
        req.token = userInfo.optString("accessToken");
        req.ticket = userDAO.readKey("ticket");
        req.sessionId = userDAO.readKey("sessionId");

        ApiManager.getApiService()
                .newsList(req.toMap())
                .compose(this.<BaseResp<NewsListResult>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp<NewsListResult>>() {
                    // onCompleted and onError both end the load-more state, so the list can call
                    // onLoadMore again.
                    @Override
                    public void onCompleted() {
                        newsList.loadMoreComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        newsList.loadMoreComplete();
                    }

                    @Override
                    public void onNext(BaseResp<NewsListResult> newsListResultBaseResp) {
                        // A lost-token response posts LogoutEvent and leaves the list and the
                        // paging state unchanged.
                        if(newsListResultBaseResp.loseToken()){
                            EventBus.getDefault().post(new LogoutEvent());
                        }else if (newsListResultBaseResp.success()) {
                            // The list stays visible if this page has items or earlier pages did;
                            // only an empty or missing first page shows tv_null_info instead. A
                            // success with no new items after earlier pages keeps the list and
                            // sets hasMore false.
                            if ((newsListResultBaseResp.results.getMessage() != null && newsListResultBaseResp.results.getMessage().size() >= 1)
                                    || (newsListAdapter.getItemCount() >= 1)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_null_info.setVisibility(View.GONE);
                                        newsList.setVisibility(View.VISIBLE);
                                    }
                                });
                                // 添加到列表中
                                if (newsListResultBaseResp.results.getMessage() != null) {
                                    newsListAdapter.appendData(newsListResultBaseResp.results.getMessage());
                                    // The position is the new count minus the page size plus one:
                                    // with 10 old and 10 new items the adapter holds 20, so 20 -
                                    // 10 + 1 = 11.
                                    newsList.notifyItemInserted(newsListResultBaseResp.results.getMessage(), (newsListAdapter.getItemCount() - newsListResultBaseResp.results.getMessage().size() + 1));
                                }

                                // Only a full page with an updateTime advances the cursor. For
                                // example, 10 items keep paging on, while 7 items or a null
                                // updateTime set hasMore false and leave lastUpdateTime as it was.
                                if (newsListResultBaseResp.results.getUpdateTime() != null && newsListResultBaseResp.results.getMessage() != null && newsListResultBaseResp.results.getMessage().size() == PAGE_SIZE) {
                                    lastUpdateTime = newsListResultBaseResp.results.getUpdateTime();
                                    hasMore=true;
                                }else{
                                    hasMore=false;
                                }

                                showUnReadCount(newsListResultBaseResp.results.getUnreadCount());
                            }else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_null_info.setVisibility(View.VISIBLE);
                                        newsList.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * A count of 0 or less hides the badge, while 3 shows the text 3; the text is set even when
     * the badge is hidden.
     */
    private void showUnReadCount(int num) {
        unReadCountView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        unReadCountView.setText(String.valueOf(num));
    }

    /**
     * Sets up the list, its tap and load-more callbacks, the error view and the back button. It
     * must run before any load, because the response handlers use newsListAdapter and these views.
     */
    private void initViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        newsList.setLayoutManager(linearLayoutManager);
        newsListAdapter = new NewsListAdapter(getActivity());
        newsListAdapter.setOnItemClick(new NewsListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's own list, which loadDataFromApi fills through
                // appendData.
                NewsBean news = newsListAdapter.getNewList().get(position);
                NewsFragment.this.onItemClick(news);
            }
        });
        newsList.setAdapter(newsListAdapter);

        // With pull-to-refresh off, paging requests come only from onLoadMore, so onRefresh is
        // left empty.
        newsList.setPullRefreshEnabled(false);
        newsList.setLoadingMoreEnabled(true);
        newsList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadDataFromApi();
            }
        });

        // Wraps newsContainer in an ErrorContainerView whose reload button repeats both initial
        // loads.
        errorContainerView = new ErrorContainerView(getActivity()).attachView(newsContainer);
        errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
            @Override
            public void onReload() {
                // loadDataFromApi still honours hasMore and lastUpdateTime, so a reload after
                // earlier pages continues from the cursor rather than starting over.
                loadDataFromApi();
                loadBanner();
            }
        });

        setBack();

        // Keeps the badge hidden until a feed response supplies the real count.
        showUnReadCount(0);
    }

    /**
     * Routes a feed item by its redirect code. Some codes open activities or post a ShowScene
     * directly, news_detail asks the server for the page, and the rest map to a relative HTML page
     * opened through transferToNextScene.
     */
    private void onItemClick(NewsBean news) {
        // Items without a redirect do nothing when tapped.
        if (TextUtils.isEmpty(news.getRedirect())) {
            return;
        }
        // A news_detail item whose parameter string is exactly pageNo=0 is ignored.
        if (("news_detail".equals(news.getRedirect())) && ("pageNo=0".equals(news.getRedirectParam()))) {
            return;
        }
        // Parses the redirect parameter string through UrlUtils; each lookup below uses optString
        // on the result.
        JSONObject redirectParams = UrlUtils.parseParams(news.getRedirectParam());
        if ("challenge_list".equals(news.getRedirect())) {
            EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(), true));
        } else if ("comment_list".equals(news.getRedirect())) {//评论 回复
            Intent it = new Intent(getActivity(), PhotoCommentActivity.class);
            it.putExtra("extraPhotoId", redirectParams.optString("photoId"));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(it);
        } else if ("news_detail".equals(news.getRedirect())) {
            startNextSceneByNewsDetail(null, news.getNotificationId(), redirectParams.optString("pageNo"));
        } else if ("group_chat".equals(news.getRedirect())) {
            Intent transIntent = new Intent();//跳转到群组聊天界面
            transIntent.setClass(MyApplication.context, ChatRoomActivity.class);
            transIntent.putExtra("groupId", redirectParams.optString("groupId"));
            transIntent.putExtra("fromManageJoinGroup", true);
            getActivity().startActivity(transIntent);
        } else if ("apply_list".equals(news.getRedirect())) {
            getActivity().startActivity(new Intent(getActivity(), ManageJoinGroupMemActivity.class));
        } else {
            // Remaining codes map to a relative HTML page, several with an id from redirectParams
            // appended; for example, photo_detail with photoId 42 gives
            // index_mypage.html#photo-native/42.
            String url;
            switch (news.getRedirect()) {
                case "home_status":
                    url = "index_mypage.html#main-native/-/gallery?profile";
                    break;
                case "home_my_group":
                    url = "/index_mypage.html#main-native/-/gallery?fromGroup";
                    break;
                case "popular_list":
                    url = "index_mypage.html#popular-gallery-native";
                    break;
                case "photo_detail":
                    url = "index_mypage.html#photo-native/" + redirectParams.optString("photoId");
                    break;
                case "challenge_detail":
                    url = "index_challenge.html#detail-native/" + redirectParams.optString("challengeId");
                    break;
                case "kojinpage_status":
                    url = "index_mypage.html#main-native/" + redirectParams.optString("userId") + "/gallery";
                    break;
                case "evaluation_list":
                    url = "index_classevaluation.html#main-native/" + redirectParams.optString("evaluationId");
                    break;
                case "unfollow_fans_list":
                    url = "index_friends.html#showUnFollowFans";
                    break;
                case "group_detail":
                    url = "/index_group.html#detail/" + redirectParams.optString("groupId") + "?fromTimeLine";
                    break;
                case "news_detail":
                    userDAO.saveKey("showNewsKey", redirectParams.optString("pageNo"));
                    url = "index_message.html#native";
                    break;
                // Unknown codes open nothing.
                default:
                    return;
            }

            // Adds pushMessage as a further query flag:
            // index_mypage.html#main-native/-/gallery?profile becomes ...?profile&pushMessage,
            // while index_mypage.html#popular-gallery-native becomes ...?pushMessage.
            if (url.contains("?")) {
                url += "&pushMessage";
            } else {
                url += "?pushMessage";
            }

            transferToNextScene(url, "");
        }
    }

    //在ShowHtmlWithMenuActivity中打开页面
    private void transferToNextScene(String url, String name) {
        // Opens url in ShowHtmlWithMenuActivity with name passed as the name extra; if no activity
        // is available, nothing is started.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity != null) {
            // Pushes the stored key_allowBack value onto ListenToBackStack before starting the
            // page.
            String backStatus = userDAO.readKey("key_allowBack");
            ListenToBackStack.getInstance().put(backStatus);

            Intent intent = new Intent(mActivity, ShowHtmlWithMenuActivity.class);
            intent.putExtra("messageUrl", url);
            intent.putExtra("name", name);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onItemClick(BannerBean bannerBean) {
        // Banner taps always go to the detail request, passing "1" as the notification id used in
        // the fallback message URL.
        startNextSceneByNewsDetail(bannerBean.getBannerId(), "1", bannerBean.getPageNo());
    }

    /**
     * Requests a detail page by pageNo and, for banners, by bannerId (null for feed items). The
     * response decides whether an external URL, the challenge scene or the built-in message page
     * opens.
     */
    private void startNextSceneByNewsDetail(String bannerId, String notifyId, String pageNo) {
        NewsDetailReq req = new NewsDetailReq();
        req.userId = userInfo.optString("userId");
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0034", String.valueOf(req.userId));
        req.token = userInfo.optString("accessToken");
        req.pageNo = pageNo;
        req.bannerId = bannerId;
        req.ticket = userDAO.readKey("ticket");
        req.sessionId = userDAO.readKey("sessionId");
        ApiManager.getApiService()
                .newsDetail(req.toMap())
                .compose(this.<BaseResp<NewsDetailResult>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<NewsDetailResult>() {
                    @Override
                    public void onSuccess(BaseResp<NewsDetailResult> resp) {
                        // A non-empty mobile URL takes priority: URLs containing either store
                        // marker go to transtoTmall, and the rest get the pushMessage flag and
                        // open with the page name.
                        String url = resp.results.getPage().getMobilePageUrl();
                        if (!TextUtils.isEmpty(url)) {
                            if (url.contains("tmall://tmallclient") || url.contains("tmall.com")) {
                                transtoTmall(url);
                            } else {
                                if (url.contains("?")) {
                                    url += "&pushMessage";
                                } else {
                                    url += "?pushMessage";
                                }
                                transferToNextScene(url, resp.results.getPage().getName());
                            }
                        } else {
                            // Without a mobile URL, a page whose HTML contains the challenge index
                            // switches to the challenge scene. Otherwise the page object is stored
                            // as JSON under newDetail, and
                            // index_message.html#detail/1?native&pushMessage opens for a banner.
                            if (resp.results.getPage().getMobileHtml().contains("index_challenge.html#native")) {
                                EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(), true));
                            } else {
                                userDAO.saveKey("newDetail", new Gson().toJson(resp.results.getPage()));
                                transferToNextScene("index_message.html#detail/" + notifyId + "?native&pushMessage", resp.results.getPage().getName());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs BaseSubscriber's own error handling first, then shows a retry toast
                        // if the fragment is still attached.
                        super.onError(e);
                        if (getActivity() != null) {
                            UiUtils.toast(getActivity(), "请求异常，请再试一次。");
                        }
                    }
                });
    }

    //跳转至天猫
    private void transtoTmall(String webUrl) {
        String tmPackageName = "com.tmall.wireless";
        try {
            // getPackageInfo throws when the package is not installed, so the catch block is the
            // not-installed path, which opens the URL with a plain view intent.
            if (getActivity().getPackageManager().getPackageInfo(tmPackageName, 0) != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            notInstallTmall(webUrl);
        }
    }

    //未安装天猫直接跳转至 网页
    private void notInstallTmall(String webUrl) {
        Uri uri = Uri.parse(webUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(it);
    }

    //点击返回键，返回进入前的页面
    private void setBack() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posts the ShowScene for the entry page read in onCreate. TIMELINE and CHALLENGE
                // switch to native fragments by router name, while SETTING and TEACHER build an
                // HTML URL from the base stored under the url_head string key; any other value
                // posts nothing.
                switch (pageFrom) {
                    case PageFrom.TIMELINE:
                        EventBus.getDefault().post(new ShowScene(TimelineFragment.getRouterName(), false));
                        break;
                    case PageFrom.CHALLENGE:
                        EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(), false));
                        break;
                    case PageFrom.SETTING:
                        EventBus.getDefault().post(new ShowScene(userDAO.readKey(getActivity().getString(R.string.url_head)) + "index_setting.html?from=timeline"));
                        break;
                    case PageFrom.TEACHER:
                        EventBus.getDefault().post(new ShowScene(userDAO.readKey(getActivity().getString(R.string.url_head)) + "index_teacher.html?from=timeline"));
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the banner timer together with the view, because its ticks read and move
        // bannerPager.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_news;
    }

    /**
     * Simple class name used as the router name, in the same way the ShowScene events here address
     * TimelineFragment and ChallengeFragment.
     */
    public static String getRouterName() {
        return NewsFragment.class.getSimpleName();
    }
}
