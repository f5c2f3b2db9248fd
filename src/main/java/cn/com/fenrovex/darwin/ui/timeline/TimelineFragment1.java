/*
 * Shows the timeline screen: a header with nickname, stage name and an unread-message badge, an
 * auto-rotating banner pager, and a vertical list of timeline entries backed by a JSON cache in
 * UserDAO. The list is filled only from that cache: loadDataFromApi overwrites or appends the
 * server page under DB_KEY_TIMELINE and then calls loadDataFromFile, which parses the cache on an
 * io thread and refills timelineData on the main thread. isLoading is set when a page request
 * starts and cleared by the file load or by the failure branches, so at most one page request runs
 * at a time. EventBus events update profile text, unread count, like state and dialogs; the
 * fragment registers in onViewCreated and unregisters in onDestroyView.
 */
package cn.com.fenrovex.darwin.ui.timeline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.adapter.NewsBannerAdapter;
import cn.com.fenrovex.darwin.adapter.TimelineRecyclerAdapter;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.stack.ListenToBackStack;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ClearDialogEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.TimelineStatusEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.UserProfileChangeEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.UserUpdateEvent;
import cn.com.fenrovex.darwin.modules.service.api.request.BannerReq;
import cn.com.fenrovex.darwin.modules.service.api.request.NewsDetailReq;
import cn.com.fenrovex.darwin.modules.service.api.request.TimelineReq;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;
import cn.com.fenrovex.darwin.modules.service.api.response.CampaignResp;
import cn.com.fenrovex.darwin.modules.service.api.response.MemberStatusBean;
import cn.com.fenrovex.darwin.modules.service.api.response.TimelineBean;
import cn.com.fenrovex.darwin.modules.service.api.response.TimelineResp;
import cn.com.fenrovex.darwin.modules.service.api.response.UnReadCountBean;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.BannerBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.BannerResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.CampaignResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.MemberStatusResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.NewsDetailResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.TimelineResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.service.UnReadMsgService;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.BaseFragment;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.widget.AdvertisementPopup;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.utils.MacAddressManager;
import cn.com.fenrovex.darwin.utils.NetworkUtil;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.utils.UiUtils;
import cn.com.fenrovex.darwin.widget.ShowRulesDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.viewbadger.BadgeView;
import com.socks.library.KLog;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * a line of timeline.
 */
public class TimelineFragment1 extends BaseFragment implements NewsBannerAdapter.OnItemClickListener {

    /**
     * Key in UserDAO for the cached timeline as a Gson JSON array; a refresh overwrites it, a
     * further page appends to it, and loadDataFromFile reads it back.
     */
    private static final String DB_KEY_TIMELINE = "db_key_timeline_data";
    /**
     * Page size of each timeline request, also used to guess whether more pages exist: the scroll
     * listener only asks for more when the item count is an exact multiple, e.g. 30 items can
     * trigger a load, 37 cannot.
     */
    private static final int PAGE_SIZE = 15;
    @InjectView(R.id.banner_pager)
    ViewPager bannerPager;
    @InjectView(R.id.toolbar_nickname)
    TextView nicknameView;
    @InjectView(R.id.toolbar_next_level)
    TextView nextLevelView;
    @InjectView(R.id.timeline_recycler_view)
    RecyclerView recyclerView;
    @InjectView(R.id.timeline_container)
    ViewGroup timelineContainer;
    @InjectView(R.id.view_pager_ptr_frame)
    PtrFrameLayout ptrFrameLayout;
    @InjectView(R.id.banner_points)
    LinearLayout banner_points;
    @InjectView(R.id.tf_rl)
    RelativeLayout tf_rl;
    @InjectView(R.id.titlebar_bell)
    ImageView titlebarBellView;
    /**
     * Badge drawn over the bell layout with the unread count; created in onViewCreated, after the
     * bus registration.
     */
    BadgeView titlebarBellViewBadgeView;
    /**
     * Entry taken from timelineData at currentPosition by setChallenge; it is never set back to
     * null here.
     */
    private TimelineBean timeline;
    /**
     * Same list instance the adapter was built with, so it is cleared and refilled in place rather
     * than replaced, and notifyDataSetChanged must follow each change.
     */
    private List<TimelineBean> timelineData = new ArrayList<>();
    /**
     * User record parsed from the "user" key; it stays null when that key does not parse, and then
     * banner, member status and timeline requests are skipped.
     */
    private JSONObject userInfo;
    private ErrorContainerView errorContainerView;
    /**
     * True until the first file load finishes; that first load is what starts the automatic
     * pull-to-refresh.
     */
    private boolean isFirst;
    private boolean loadMore;
    /**
     * Guard against overlapping page requests; volatile so every thread sees the flag set before a
     * request and cleared after its results are shown.
     */
    private volatile boolean isLoading;
    private BehaviorSubject<Integer> messageBehavior = BehaviorSubject.create();
    private DisplayMetrics displayMetrics;
    private int width;
    private int height;
    private TimelineRecyclerAdapter adapter;
    /**
     * Index into timelineData that setChallenge reads.
     */
    private int currentPosition = 0;
    private int timeline_pre_img_cnt;
    /**
     * Insertion-ordered set of resized photo URLs; duplicates collapse, so a refresh adds only new
     * URLs, but setPreloadList still issues a preload for every URL in the set each time.
     */
    private LinkedHashSet<String> photoPreloadList = new LinkedHashSet<>();

    private Activity mActivity;
    private UserDAO userDAO;

    private List<BannerBean> mBanner;

    /**
     * Index of the dot currently enabled, so onPageSelected can turn it off when another dot turns
     * on.
     */
    private int vpPointIndex = 0;

    /**
     * Timer driving banner rotation; startAutoChange replaces it and onDestroyView cancels it.
     */
    private Timer timer;
    /**
     * Cleared while a finger is down or moving on the banner and set again on release; the timer
     * skips its page change while it is false, so rotation pauses during a drag.
     */
    private boolean vpRunFlg = true;

    /**
     * Reads screen metrics, creates the DAO and resets the load flags before parsing the stored
     * user; the banner request starts here, once per fragment instance, and only when the user
     * record parsed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels * 1;
        height = displayMetrics.heightPixels * 1;
        userDAO = new UserDAO(getActivity());
        timeline_pre_img_cnt = PAGE_SIZE;
        isFirst = true;
        isLoading = false;
        loadMore = false;

        // If "user" is missing or not valid JSON the exception is logged and userInfo stays null.
        try {
            userInfo = new JSONObject(userDAO.readKey("user"));
        } catch (Exception e){
            KLog.e(MyApplication.TAG, e);
        }

        if (userInfo != null) {
            loadBanner();
        }
    }

    /**
     * Kept from attach to detach; showAdvert checks it so no popup is shown once the fragment is
     * detached, and the rules dialog's back key prefers it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_timeline;
    }

    /**
     * Order matters: the error container and bus registration come first, then the list, then
     * cached data is shown before the network requests, so content appears without waiting for the
     * server.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorContainerView = new ErrorContainerView(getActivity()).attachView(timelineContainer);
        // Reload restarts the refresh counter at "1" and retries both the first timeline page and
        // the member status.
        errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
            @Override
            public void onReload() {
                userDAO.saveKey("currentRefreshCount", "1");
                loadDataFromApi(true);
                loadMemberStatus();
            }
        });
        EventBus.getDefault().register(this);
        // Ten density-independent pixels in pixels, e.g. density 3.0 gives 30 px; the same value
        // is the item decoration's gap and the top offset checkCanDoRefresh expects of the first
        // row.
        final int topDistance = (int) (10 * displayMetrics.density);
        adapter = new TimelineRecyclerAdapter(timelineData);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new SeperateItemDecoration(topDistance));
        recyclerView.setAdapter(adapter);

        // The cache load always ends in the isFirst branch of its subscriber, which schedules
        // runLoading and so the first server refresh, even when nothing was cached.
        loadDataFromFile(true);
        loadMemberStatusFromFile();
        loadMemberStatus();
        loadCampaign();

        final PtrClassicDefaultHeader headerView = (PtrClassicDefaultHeader) ptrFrameLayout.getHeaderView();
        // Pull-down starts a refresh of the first page; the load-more callback only records the
        // flag.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadDataFromApi(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMore = true;
            }

            // Decides whether a pull may start: with rows present the first visible position must
            // be 0 and its top must equal topDistance, meaning the list sits at its very top; with
            // no rows the library's default pull-down check decides.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean canRefresh = false;
                if (adapter.getItemCount() > 0) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    int[] positionData = new int[2];
                    layoutManager.findFirstVisibleItemPositions(positionData);
                    canRefresh =
                            positionData[0] == 0 && layoutManager.findViewByPosition(0).getTop() == topDistance;
                } else {
                    canRefresh = PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
                return canRefresh;
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return false;
            }
        });
        messageBehavior.debounce(500, TimeUnit.MICROSECONDS).compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                    }
                }).subscribe();
        // Paging is checked on each scroll state change rather than on every scrolled pixel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getChildCount() > 0 && !isLoading) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    int[] firstCompleteVisiblePosition = new int[2];
                    layoutManager.findLastVisibleItemPositions(firstCompleteVisiblePosition);
                    // Example: 15 items and last visible position 12 gives 12 >= 15 - 3 and 15 %
                    // 15 == 0, so the next page is requested starting at 16.
                    boolean loadmore = firstCompleteVisiblePosition[0] >= adapter.getItemCount() - 3 &&
                            adapter.getItemCount() % PAGE_SIZE == 0;

                    if (loadmore) {
                        loadDataFromApi(false);
                    }
                }
            }
        });

        titlebarBellViewBadgeView=new BadgeView(getActivity(), view.findViewById(R.id.timeline_bell_layout));
        titlebarBellViewBadgeView.setBadgeBackgroundColor(Color.RED);
        titlebarBellViewBadgeView.setTextSize(10);
        titlebarBellViewBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        // Starts UnReadMsgService each time the view is created.
        getActivity().startService(new Intent(getActivity(), UnReadMsgService.class));

        // The rules dialog appears whenever the stored flag is not exactly "true", i.e. until the
        // user has agreed once.
        if(TextUtils.isEmpty(userDAO.readKey("HasShowTimelineVerify")) || !"true".equals(userDAO.readKey("HasShowTimelineVerify"))){
            showRulesDialog = new ShowRulesDialog(getActivity(), R.style.CustomDialog);
            // Agreeing stores the flag and then shows campaigns that loadCampaign fetched while
            // the dialog was up, because loadCampaign itself only shows them when the flag was
            // already "true".
            showRulesDialog.setAgreeRule(new ShowRulesDialog.AgreeRule() {
                @Override
                public void agreeRule() {
                    // 检测当前是否可以弹出广告
                    userDAO.saveKey("HasShowTimelineVerify", "true");
                    if (TimelineFragment1.this.campaigns != null && TimelineFragment1.this.campaigns.size() > 0 && "1".equals(userDAO.readKey("showAdvert"))) {
                        showAdvert(TimelineFragment1.this.campaigns);
                    }
                }
            });

            // Back on the dialog sends the task to the background instead of dismissing it, so the
            // timeline cannot be reached without agreeing; only the key-down is consumed, other
            // keys fall through.
            showRulesDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mActivity != null) {
                            mActivity.moveTaskToBack(true);
                        } else if (getActivity() != null) {
                            getActivity().moveTaskToBack(true);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            showRulesDialog.show();
        }
    }

    /**
     * 启动loading
     */
    private void runLoading() {
        // Triggers the pull-to-refresh header 150 ms later, after the layout has settled; the
        // refresh reaches onRefreshBegin, which loads the first page from the server.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    private void setChallenge() {
        // Bounds check: an empty or short list leaves timeline unchanged.
        if (timelineData.size() > currentPosition) {
            timeline = timelineData.get(currentPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the entry on resume only once one was chosen before.
        if (timeline != null) {
            setChallenge();
        }
    }

    /**
     * Maps the whole stored user JSON onto MemberStatusBean with Gson, so the header shows the
     * locally saved nickname and stage name before the member-status request answers.
     */
    private void loadMemberStatusFromFile() {
        if (userInfo != null) {
            MemberStatusBean memberStatusBean = new Gson().fromJson(userInfo.toString(), MemberStatusBean.class);
            nicknameView.setText(memberStatusBean.nickName);
            nextLevelView.setText(memberStatusBean.stageName);
        }
    }

    /**
     * Re-reads the stored user after an update event; a parse failure is logged and the header
     * keeps its old text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdate(UserUpdateEvent updateEvent) {
        try {
            userInfo = new JSONObject(userDAO.readKey("user"));
            loadMemberStatusFromFile();
        } catch (Exception e){
            KLog.e(MyApplication.TAG, e);
        }
    }

    /**
     * Shows the new nickname at once and reloads the timeline from the first page with the refresh
     * counter set back to "1".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileChanged(UserProfileChangeEvent profileEvent) {
        nicknameView.setText(profileEvent.getNickName());
        userDAO.saveKey("currentRefreshCount", "1");
        loadDataFromApi(true);
    }

    /**
     * No thread mode is given, so this runs on the thread that posted the event.
     */
    @Subscribe
    public void onUnReadMsgCountUpdate(final UnReadCountBean unReadCountBean){

        // Negative counts are clamped to zero; zero hides the badge, any other count is shown on
        // it.
        if(unReadCountBean.unreadCount < 0){
            unReadCountBean.unreadCount = 0;
        }

        titlebarBellViewBadgeView.setText(String.valueOf(unReadCountBean.unreadCount));
        if(unReadCountBean.unreadCount == 0){
            titlebarBellViewBadgeView.hide();
        } else {
            titlebarBellViewBadgeView.show();
        }
    }

    /**
     * Opens the news scene marked as coming from the timeline, then clears the badge locally by
     * passing a zero count through the normal handler.
     */
    @OnClick(R.id.timeline_bell_layout)
    public void onMessageClicked(View v){
        Bundle bundle = new Bundle();
        bundle.putString(NewsFragment.EXTRA_PAGE_FROM, NewsFragment.PageFrom.TIMELINE);
        EventBus.getDefault().post(new ShowScene(NewsFragment.getRouterName(), true, bundle));
        onUnReadMsgCountUpdate(new UnReadCountBean(0));
    }

    AdvertisementPopup advertisementPopup;
    ShowRulesDialog showRulesDialog;

    @Override
    public void onDestroyView() {
        // Unregistering first stops bus events from reaching views that are about to go; the timer
        // is cancelled so its ticks stop touching the destroyed pager.
        EventBus.getDefault().unregister(this);
        // Recycles the rows still on screen, so the adapter unregisters them from the bus.
        recyclerView.setAdapter(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * Campaigns kept from the last accepted response, so agreeRule can show them after the rules
     * dialog closes.
     */
    private List<Campaign> campaigns;
    /**
     * Requests campaigns, sending empty token and user id when no user is stored; a response
     * counts only with status 200, the "showAdvert" key equal to "1" and a non-empty list, and
     * errors are ignored.
     */
    private void loadCampaign(){
        String token = "";
        String userId = "";
        if(userInfo != null){
            token = userInfo.optString("accessToken");
            userId = userInfo.optString("userId");
        }
        String sessionId = userDAO.readKey("sessionId");
        String ticket = userDAO.readKey("ticket");
        ApiManager.getCampaigns("1", TouchTeamLab.getAuthCd("DARWIN_API_0038"), token, userId,
                ticket, sessionId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CampaignResp>() {
            @Override
            public void onCompleted() {
                Log.e("campaign", "completed");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CampaignResp campaignResp) {
                if(200 == campaignResp.status && "1".equals(userDAO.readKey("showAdvert"))
                        && campaignResp.results != null && campaignResp.results.campaigns.size() > 0){
                    TimelineFragment1.this.campaigns = campaignResp.results.campaigns;
                    // 如果阅读规约对话框已经消失，则直接弹出活动
                    if("true".equals(userDAO.readKey("HasShowTimelineVerify"))) {
                        showAdvert(TimelineFragment1.this.campaigns);
                    }
                }
            }
        });
    }

    /**
     * On success copies the next-level progress fields into userInfo and writes it back under
     * "user", then updates the header; without a stored user nothing is requested.
     */
    private void loadMemberStatus(){
        if(userInfo != null) {
            String token = userInfo.optString("accessToken");
            String userId = userInfo.optString("userId");
            String sessionId = userDAO.readKey("sessionId");
            String ticket = userDAO.readKey("ticket");
            ApiManager.memberStatus(token, userId, TouchTeamLab.getAuthCd("DARWIN_API_0038", userId),
                    userId, ticket, sessionId).compose(this.<BaseResp<MemberStatusResult>>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<MemberStatusResult>() {
                @Override
                public void onSuccess(BaseResp<MemberStatusResult> resp) {
                   MemberStatusBean statusResult = resp.results.userStatus;
                    if (statusResult != null){
                        try {
                            userInfo.put("nextLevelNeedClear",statusResult.nextLevelNeedClear);
                            userInfo.put("nextLevelCleared",statusResult.nextLevelCleared);
                            userDAO.saveKey("user",userInfo.toString());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        nicknameView.setText(statusResult.nickName);
                        nextLevelView.setText(statusResult.stageName);
                    }
                }
            });
        }
    }

    /**
     * After showing, "showAdvert" is set to "0", which makes the checks in loadCampaign and
     * agreeRule fail, so the popup is shown once.
     */
    private void showAdvert(List<Campaign> campaigns) {
        if (campaigns != null && campaigns.size() > 0 && mActivity != null) {
            advertisementPopup = new AdvertisementPopup(getActivity(), getActivity(), campaigns, 1);
            advertisementPopup.show();

            userDAO.saveKey("showAdvert","0");
        }
    }

    /**
     * clear=true fetches the first page from start 1; false appends, with start one past the
     * current count, e.g. 30 items gives start 31 and count 15. An already running request makes
     * this a no-op; with no user it only ends a running pull refresh.
     */
    private void loadDataFromApi(final boolean clear) {
        if (!isLoading && userInfo != null) {
            // Counter sent with each request and stored incremented after a successful refresh;
            // callers reset it to "1" before user-started reloads.
            final int currentRefreshCount = Integer.parseInt(userDAO.readKey("currentRefreshCount"));
            isLoading = true;
            TimelineReq timelineReq = new TimelineReq();
            timelineReq.count = PAGE_SIZE;
            timelineReq.start = clear ? 1 : adapter.getItemCount() + 1;
            timelineReq.userId = userInfo.optString("userId");
            timelineReq.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0012", String.valueOf(timelineReq.userId));
            timelineReq.token = userInfo.optString("accessToken");
            timelineReq.ticket = userDAO.readKey("ticket");

            timelineReq.sessionId = userDAO.readKey("sessionId");

            timelineReq.currentRefreshCount = String.valueOf(currentRefreshCount);

            // MAC address and connection type ("1" for Wi-Fi, "2" otherwise) are only added to
            // refreshes while online.
            if(clear && getActivity() != null && NetworkUtil.isOnline(getActivity())){
                timelineReq.macAddress = MacAddressManager.getAdresseMAC(getActivity());
                timelineReq.macType = NetworkUtil.isWifi(getActivity()) ? "1" : "2"; // 1:WIFI；2:其他
            }

            ApiManager.getApiService().timeline(timelineReq.toMap())
                    .compose(this.<TimelineResp>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TimelineResp>() {
                        @Override
                        public void onCompleted() {
                            // The pull header is closed here because onNext does not close it.
                            if (ptrFrameLayout.isRefreshing()) {
                                ptrFrameLayout.refreshComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            KLog.e(MyApplication.TAG, e);
                            if(allowShowErrorMsg()){
                                UiUtils.toast(getActivity(), "请求异常，请再试一次。");
                            }
                            if (!hasCacheData()) {
                                isLoading = false;
                                errorContainerView.showError();
                            } else {
                                loadDataFromFile(clear);
                            }
                            if (ptrFrameLayout.isRefreshing()) {
                                ptrFrameLayout.refreshComplete();
                            }
                        }

                        @Override
                        public void onNext(TimelineResp timelineResp) {
                            // A lost token posts a logout and any other failure shows the server
                            // message; both clear isLoading here because no file load follows.
                            if(timelineResp.loseToken()){
                                isLoading = false;
                                EventBus.getDefault().post(new LogoutEvent());
                            } else if (!timelineResp.success()) {
                                isLoading = false;
                                UiUtils.toast(getActivity(), timelineResp.errorMsg);
                            }
                            else {
                                KLog.i(MyApplication.TAG, "timeline返回：" + timelineResp.results);
                                if (timelineResp.success()) {
                                    Gson gson = new Gson();
                                    // A refresh replaces the cache and advances the counter; a
                                    // further page is appended to the cached array, or stored
                                    // alone if the cache was empty; the list is then rebuilt from
                                    // the cache.
                                    if (clear) {
                                        userDAO.saveKey("currentRefreshCount", String.valueOf(currentRefreshCount + 1));
                                        userDAO.saveKey(DB_KEY_TIMELINE, gson.toJson(timelineResp.results.timeline));
                                    } else {
                                        String originValue = userDAO.readKey(DB_KEY_TIMELINE);
                                        if(TextUtils.isEmpty(originValue)){
                                            userDAO.saveKey(DB_KEY_TIMELINE, gson.toJson(timelineResp.results.timeline));
                                        } else {
                                            // 加载更多数据
                                            List<TimelineBean> oldDatas = gson.fromJson(userDAO.readKey(DB_KEY_TIMELINE), new TypeToken<List<TimelineBean>>() {
                                            }.getType());
                                            oldDatas.addAll(timelineResp.results.timeline);
                                            userDAO.saveKey(DB_KEY_TIMELINE, gson.toJson(oldDatas));
                                        }
                                    }
                                       loadDataFromFile(clear);
                                } else {
                                    KLog.e(MyApplication.TAG, timelineResp.errorMsg);
                                }
                            }

                        }
                    });
        } else {
            if(userInfo == null) {
                if (ptrFrameLayout.isRefreshing()) {
                    ptrFrameLayout.refreshComplete();
                }
            }
        }
    }

    /**
     * Same test as hasCacheData: an error toast is only worth showing when a cached timeline
     * exists.
     */
    private boolean allowShowErrorMsg() {
        return !TextUtils.isEmpty(userDAO.readKey(DB_KEY_TIMELINE));
    }

    private boolean hasCacheData() {
        return !TextUtils.isEmpty(userDAO.readKey(DB_KEY_TIMELINE));
    }

    /**
     * Parses the cache on an io thread and updates views on the main thread; a null result, as
     * with no cache, leaves the list untouched but still runs the first-load and flag resets.
     */
    private void loadDataFromFile(final boolean isRefresh) {
        Observable.create(new Observable.OnSubscribe<List<TimelineBean>>() {
            @Override
            public void call(Subscriber<? super List<TimelineBean>> subscriber) {
                Gson gson = new Gson();
                List<TimelineBean> timelineBean = gson.fromJson(userDAO.readKey(DB_KEY_TIMELINE),
                        new TypeToken<List<TimelineBean>>() {
                        }.getType());
                try{
                    // Emits nothing once the lifecycle binding has unsubscribed.
                    if(!subscriber.isUnsubscribed()){
                        subscriber.onNext(timelineBean);
                        subscriber.onCompleted();
                    }
                } catch (Exception e){
                    subscriber.onError(e);
                }
            }
        }).compose(this.<List<TimelineBean>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TimelineBean>>() {
                    @Override
                    public void onCompleted() {
                        KLog.i(MyApplication.TAG, "本地加载timeline数据completed!!");
                    }

                    @Override
                    public void onError(Throwable e) {
                        KLog.e(e);
                    }

                    @Override
                    public void onNext(List<TimelineBean> timelineBean) {
                        // showContainer hides the error view; the list is replaced in place so the
                        // adapter keeps its reference.
                        if(timelineBean != null) {
                            errorContainerView.showContainer();
                            timelineData.clear(); // 记载本地数据
                            timelineData.addAll(timelineBean);
                            adapter.notifyDataSetChanged();

                            if (timeline == null) {
                                setChallenge();
                            }
                            setPreloadList();
                        }
                        // Sets the counter to "1" just before the first automatic refresh, so its
                        // request has a number to parse.
                        if (isFirst) {
                            isFirst = false;
                            userDAO.saveKey("currentRefreshCount", "1");
                            runLoading();
                        }
                        if(loadMore){
                            loadMore = false;
                        }
                        // On the success path this is where isLoading is cleared, after the new
                        // rows are in the adapter.
                        isLoading = false;
                    }
                });
    }

    /**
     * Banner taps open its detail page, with "1" passed as the notification id.
     */
    @Override
    public void onItemClick(BannerBean bannerBean) {
        startNextSceneByNewsDetail(bannerBean.getBannerId(),"1",bannerBean.getPageNo());
    }

    public static String getRouterName() {
        return TimelineFragment1.class.getSimpleName();
    }

    /**
     * Updates the first entry whose photoId matches the event, storing the like flag as "1" or "0"
     * plus the new count, then redraws the whole list; the cache is not written here.
     */
    public void changeLikeData(TimelineStatusEvent param){
        if(timelineData.size() > 0) {
            for (int i = 0; i < timelineData.size(); i++) {
                if (timelineData.get(i).photoId.equals(param.photoId)) {
                    timelineData.get(i).likedFlg = param.like ? "1" : "0";
                    timelineData.get(i).photoLikes = param.count;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Resizes each photo to 90 percent of the screen width, e.g. 1080 px gives 972 px, matching
     * the width the list requests, and asks Glide to cache the source image on disk.
     */
    private void setPreloadList(){
        int itemWidth = (int) (displayMetrics.widthPixels * 0.9f);
        for(TimelineBean timelineBean : timelineData){
            String imgUrl = PhotoUrlFormatUtil.photoUrlFormatWidth(mActivity, timelineBean.photoUrl, itemWidth);
            photoPreloadList.add(imgUrl);
        }
        try {
            for(Iterator it=photoPreloadList.iterator(); it.hasNext(); ){
                String imgUrl = (String) it.next();
                Glide.with(getActivity()).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).preload();
                Log.d("timelineFragment", "preload url:" + imgUrl);
            }
        }catch (Exception e){
            Log.e("timelineFragment", "", e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Needs a non-null userInfo; onCreate only calls it after the user parsed. Nothing happens
     * when the response has no banners.
     */
    private void loadBanner() {
        BannerReq bannerReq = new BannerReq();
        bannerReq.userId = userInfo.optString("userId");
        bannerReq.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0036", String.valueOf(bannerReq.userId));
        bannerReq.token = userInfo.optString("accessToken");
        bannerReq.ticket = userDAO.readKey("ticket");
        bannerReq.sessionId = userDAO.readKey("sessionId");
        ApiManager.getApiService().banner(bannerReq.toMap()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BannerResult>() {
            @Override
            public void onSuccess(BaseResp<BannerResult> resp) {
                if (resp.results != null && resp.results.getBanner().size() > 0) {
                    tf_rl.setVisibility(View.VISIBLE);
                    Log.e("timelineFragment", "-1");
                    mBanner = new ArrayList<>();
                    mBanner = resp.results.getBanner();
                    // A single banner hides the dots but keeps their space, as INVISIBLE does.
                    if (mBanner.size() <= 1) {
                        banner_points.setVisibility(View.INVISIBLE);
                    } else {
                        banner_points.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < mBanner.size(); i++) {
                        View view = new View(getActivity());
                        //设置指示小点的背景为图片
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
                        params.leftMargin = 30;
                        view.setBackgroundResource(R.drawable.tl_point_selector);
                        view.setLayoutParams(params);
                        //所有点先设为未选中状态
                        view.setEnabled(false);
                        //在点的父控件上保存这个小红点
                        banner_points.addView(view);
                    }
                    bannerPager.setAdapter(new NewsBannerAdapter(mBanner,TimelineFragment1.this));
                    // With several banners the pager starts at size × 1000, far from index 0, so
                    // the user can swipe backward; e.g. 3 banners start at 3000, and 3000 % 3 = 0
                    // matches the first dot.
                    if (mBanner.size() > 1) {
                        bannerPager.setCurrentItem(mBanner.size() * 1000);
                    }else {
                        bannerPager.setCurrentItem(0);
                    }
                    // The first dot is enabled because both starting indexes map to banner 0.
                    banner_points.getChildAt(0).setEnabled(true);

                    if (mBanner.size() > 1) {
                        startAutoChange();
                    }

                    bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Maps the page to a dot with the modulo, e.g. page 3001 of 3 banners
                            // enables dot 1, then disables the dot enabled before.
                            if (mBanner.size() > 1) {
                                position = position % mBanner.size();
                                banner_points.getChildAt(position).setEnabled(true);
                                banner_points.getChildAt(vpPointIndex).setEnabled(false);
                                vpPointIndex = position;
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                    // Returns false so the pager still receives the touch and can be swiped.
                    bannerPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                                vpRunFlg = false;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                vpRunFlg = true;
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancels any earlier timer so a second banner load does not run two; the task fires every
     * 2000 ms after a 2000 ms wait on the timer thread and moves the page change onto the UI
     * thread.
     */
    private void startAutoChange() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        //创建定时器
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //轮播切换
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At the adapter's last index the pager jumps to a fixed large index
                        // instead of advancing, otherwise it moves forward by one.
                        int currentItem = bannerPager.getCurrentItem();
                        if (currentItem == bannerPager.getAdapter().getCount() - 1) {
                            currentItem = 1073741823;
                        } else {
                            //让小标号++来实现轮播
                            currentItem++;
                        }
                        if (vpRunFlg) {
                            bannerPager.setCurrentItem(currentItem);
                        }
                    }
                });

            }
        }, 2000, 2000);
    }

    /**
     * Fetches the banner's detail page and picks the target from the response.
     */
    private void startNextSceneByNewsDetail(String bannerId,final String notificationId,String pageNo) {
        NewsDetailReq detail = new NewsDetailReq();
        detail.userId = userInfo.optString("userId");
        detail.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0034", String.valueOf(detail.userId));
        detail.token = userInfo.optString("accessToken");
        detail.pageNo = pageNo;
        detail.bannerId = bannerId;
        detail.ticket = userDAO.readKey("ticket");
        detail.sessionId = userDAO.readKey("sessionId");
        ApiManager.getApiService().newsDetail(detail.toMap()).compose(this.<BaseResp<NewsDetailResult>>bindToLifecycle()).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<NewsDetailResult>() {
            @Override
            public void onSuccess(BaseResp<NewsDetailResult> resp) {
                // Routing: a URL matching either shop-link pattern goes to transtoTmall; other
                // URLs get the pushMessage marker, e.g. "a.html?x=1" becomes
                // "a.html?x=1&pushMessage" and "a.html" becomes "a.html?pushMessage".
                String mobilePageUrl = resp.results.getPage().getMobilePageUrl();
                if (!TextUtils.isEmpty(mobilePageUrl)) {
                    if (mobilePageUrl.contains("tmall://tmallclient")||mobilePageUrl.contains("tmall.com")){
                        transtoTmall(mobilePageUrl);
                    }else if (mobilePageUrl.contains("?")) {
                        transferToNextScene(mobilePageUrl.concat("&pushMessage"), resp.results.getPage().getName());
                    } else {
                        transferToNextScene(mobilePageUrl.concat("?pushMessage"), resp.results.getPage().getName());
                    }
                } else {
                    //挑战关的消息跳转到原生的挑战页
                    if (resp.results.getPage().getMobileHtml().contains("index_challenge.html#native")){
                        // With no URL, a challenge marker in the HTML opens the native challenge
                        // scene; otherwise the page JSON is saved under "newDetail" and the local
                        // message page opens with the notification id.
                        EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(),true));
                    }else {
                        userDAO.saveKey("newDetail",new Gson().toJson(resp.results.getPage()));
                        transferToNextScene("index_message.html#detail/" +notificationId+"?native&pushMessage" , resp.results.getPage().getName());
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                UiUtils.toast(getActivity(), "请求异常，请再试一次。");
            }
        });
    }

    /**
     * getPackageInfo throws when the named package is not installed, so the catch falls back to
     * notInstallTmall, which opens the same link with a plain VIEW intent.
     */
    private void transtoTmall(String tmallUrl) {
        try {
            String packageName = "com.tmall.wireless";
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo!=null){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmallUrl));
                getActivity().startActivity(intent) ;
            }
        } catch (Exception exception) {
            notInstallTmall(tmallUrl);
        }

    }

    /**
     * Lets the system choose any handler for the link.
     */
    private void notInstallTmall(String tmallUrl) {
        Uri uri = Uri.parse(tmallUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(it);
    }

    /**
     * Pushes the current "key_allowBack" value onto the back-stack listener before opening the
     * HTML screen with url and title extras.
     */
    private void transferToNextScene(String url, String title) {
        String backStatus = userDAO.readKey("key_allowBack");
        ListenToBackStack.getInstance().put(backStatus);
        Intent intent = new Intent(getActivity(), ShowHtmlWithMenuActivity.class);
        intent.putExtra("messageUrl", url);
        intent.putExtra("name", title);
        getActivity().startActivity(intent);
    }

    /**
     * Dismisses whichever of the rules dialog and advertisement popup is showing and drops the
     * reference, so neither is shown again from a stale field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearDialog(ClearDialogEvent clear) {
        if (clear != null) {
            if (showRulesDialog != null && showRulesDialog.isShowing()) {
                showRulesDialog.dismiss();
                showRulesDialog = null;
            }

            if (advertisementPopup != null && advertisementPopup.isShowing()) {
                advertisementPopup.dismiss();
                advertisementPopup = null;
            }

        }
    }


    /**
     * 时间线滑动页适配器
     */
    class TimelinePagerAdapter extends PagerAdapter implements TimelineView.OnStatusChangedListener {

        /**
         * Pager adapter that creates one TimelineView per entry, registers it on the bus while it
         * is on screen and writes timelineData back to the cache when a view reports a change;
         * datas is held by reference.
         */
        private List<TimelineBean> datas;

        public TimelinePagerAdapter(List<TimelineBean> datas) {
            this.datas = datas;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Undoes both steps of instantiateItem: the view leaves the bus, then the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            EventBus.getDefault().unregister(object);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        /**
         * The view is registered on the bus and hooked to onChange before being returned as the
         * page's key object.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TimelineView timelineView = new TimelineView(container.getContext());
            timelineView.wrapData(datas.get(position));
            container.addView(timelineView);
            EventBus.getDefault().register(timelineView);
            timelineView.setOnStatusChanged(this);
            return timelineView;
        }

        /**
         * Saves the whole timelineData, not just the changed bean, so the cache matches what the
         * list shows after the next file load.
         */
        @Override
        public void onChange(TimelineBean bean) {
            KLog.i(MyApplication.TAG, "timelinechanged：" + bean.photoId);
            Gson gson = new Gson();
            userDAO.saveKey(DB_KEY_TIMELINE, gson.toJson(timelineData));
        }

        //始终返回POSITION_NONE，刷新时重新调用destroyItem()和instantiateItem()
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

}
