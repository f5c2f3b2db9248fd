package cn.com.fenrovex.darwin.ui.timeline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.adapter.NewsBannerAdapter;
import cn.com.fenrovex.darwin.adapter.TimeLifeBannerAdapter;
import cn.com.fenrovex.darwin.adapter.TimeLifeListAdapter;
import cn.com.fenrovex.darwin.adapter.TimelineRecyclerAdapter;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.ShowTimeLineGuildeEvent;
import cn.com.fenrovex.darwin.event.UserEvent;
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
import cn.com.fenrovex.darwin.modules.service.api.response.result.MemberStatusResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.NewsDetailResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.service.UnReadMsgService;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.BaseFragment;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeIntroFragment;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.widget.AdvertisementPopup;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.utils.ClickUtils;
import cn.com.fenrovex.darwin.utils.MacAddressManager;
import cn.com.fenrovex.darwin.utils.NetworkUtil;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.utils.UiUtils;
import cn.com.fenrovex.darwin.widget.ShowRulesDialog;
import cn.com.fenrovex.darwin.widget.TimeLineGuideFirst;
import cn.com.fenrovex.darwin.widget.TimeLineGuideSecond;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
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
import java.util.LinkedList;
import java.util.List;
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

public class TimelineFragment extends BaseFragment implements NewsBannerAdapter.OnItemClickListener {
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

    @InjectView(R.id.ll_poicontainer)
    LinearLayout ll_poicontainer;
    @InjectView(R.id.view_pager_ptr_frame)
    PtrFrameLayout ptrFrameLayout;
    @InjectView(R.id.titlebar_bell)
    ImageView titlebarBellView;

    BadgeView titlebarBellViewBadgeView;

    ShowRulesDialog showRulesDialog;
    AdvertisementPopup advertisementPopup;
    TimeLineGuideFirst timeLineGuideFirst;
    TimeLineGuideSecond timeLineGuideSecond;
    private static final String DB_KEY_TIMELINE = "db_key_timeline_data";
    private TimelineRecyclerAdapter adapter;

    private boolean isFirst;
    private Activity mActivity;
    private JSONObject userInfo;
    private UserDAO userDAO;
    private DisplayMetrics displayMetrics;
    private int width, height;
    private int timeline_pre_img_cnt;
    private ErrorContainerView errorContainerView;
    /**
     * Set when a request starts and cleared at the end of loadDataFromFile's onNext, or when the
     * request fails. It therefore spans the whole fetch, save and reload cycle, not just the
     * network call. While it is set, refresh and load-more requests return at once.
     */
    private volatile boolean isLoading;
    private boolean loadMore;
    private static final int PAGE_SIZE = 15;

    /**
     * Updated in place with clear/addAll, followed by notifyDataSetChanged on the list adapter it
     * was passed to, so it is never reassigned.
     */
    private List<TimelineBean> timelineData = new ArrayList();
    private TimelineBean timeline;
    private BehaviorSubject<Integer> messageBehavior = BehaviorSubject.create();
    private int currentPosition = 0;
    private List<DelegateAdapter.Adapter> adapters;
    /**
     * Passed to the banner adapter and updated in place with clear/addAll in the same way as
     * timelineData.
     */
    private List<BannerBean> mBanner;


    //Banner的布局适配器
    private TimeLifeBannerAdapter mBannerLayoutAdapter;
    //列表的布局适配器
    private TimeLifeListAdapter mListLayoutAdapter;
    private DelegateAdapter delegateAdapter;
    private VirtualLayoutManager mVirtualLayoutManager;
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Deduplicates URLs and keeps insertion order. It is never cleared here, so each
     * setPreloadList call preloads every URL added so far.
     */
    private LinkedHashSet<String> photoPreloadList = new LinkedHashSet();
    private List<Campaign> campaigns;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = this.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels * 1;
        height = displayMetrics.heightPixels * 1;
        userDAO = new UserDAO(getActivity());
        timeline_pre_img_cnt = PAGE_SIZE;
        isFirst = true;
        isLoading = false;
        loadMore = true;
        try {
            // A missing or malformed stored user is logged and leaves userInfo null. That disables
            // API loads and the header fill.
            userInfo = new JSONObject(userDAO.readKey("user"));
        } catch (Exception e) {
            KLog.e(MyApplication.TAG, e);
        }
        if (userInfo != null) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_timeline;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorContainerView = new ErrorContainerView(getActivity()).attachView(timelineContainer);
        errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
            @Override
            public void onReload() {
                // currentRefreshCount is reset to "1" before the request, because loadDataFromApi
                // parses and sends it.
                userDAO.saveKey("currentRefreshCount", "1");
                loadDataFromApi(true);
                loadMemberStatus();
            }
        });
        EventBus.getDefault().register(this);
        int pagePadding = (int) (10f * this.displayMetrics.density);

        initRcy();

        // Order matters here. The cached list is shown first. The first onNext of that load sets
        // currentRefreshCount to "1" and calls runLoading, so the first network refresh starts
        // from there, not directly here.
        loadDataFromFile(true);
        loadMemberStatusFromFile();
        loadMemberStatus();
        // With a pending guide request, the second guide is shown and campaign loading is skipped
        // for this view.
        if (!TextUtils.isEmpty(userDAO.readKey("ShouldShowTimelineGuide")) && "true".equals(userDAO.readKey("ShouldShowTimelineGuide"))) {
            showGuide(null);
        } else {
            loadCampaign();
        }

        final PtrClassicDefaultHeader ptrClassicDefaultHeader = (PtrClassicDefaultHeader) ptrFrameLayout.getHeaderView();
        // Keeps horizontal swipes, such as on the banner, from starting a pull.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh re-enables paging, which an empty load-more page turns off.
                loadMore = true;
                loadDataFromApi(true);

            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadDataFromApi(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Besides the default check, a pull is allowed when the first child's top is
                // exactly 0 or 30 pixels.
                if (content instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) content;
                    if (recyclerView.getChildAt(0) != null) {
                        return (recyclerView.getChildAt(0).getTop() == 30 || recyclerView.getChildAt(0).getTop() == 0)
                                || PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                    }
                }
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }
        });
        messageBehavior.debounce(500, TimeUnit.MICROSECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                    }
                })
                .subscribe();

        titlebarBellViewBadgeView = new BadgeView(getActivity(), view.findViewById(R.id.timeline_bell_layout));
        titlebarBellViewBadgeView.setBadgeBackgroundColor(Color.RED);
        titlebarBellViewBadgeView.setTextSize(10);
        titlebarBellViewBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

        // From API 26 a started service must be a foreground service, and it then has to call
        // startForeground shortly after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(new Intent(getActivity(), UnReadMsgService.class));
        } else {
            getActivity().startService(new Intent(getActivity(), UnReadMsgService.class));
        }

        // The rules dialog shows until the user agrees, which stores
        // "HasShowTimelineVerify"="true". While it is showing, Back sends the whole task to the
        // background instead of closing the dialog.
        if (TextUtils.isEmpty(userDAO.readKey("HasShowTimelineVerify")) || 
            !"true".equals(userDAO.readKey("HasShowTimelineVerify"))){
            showRulesDialog = new ShowRulesDialog(getActivity(), R.style.CustomDialog);
            showRulesDialog.setAgreeRule(new ShowRulesDialog.AgreeRule() {
                @Override
                public void agreeRule() {
                        userDAO.saveKey("HasShowTimelineVerify", "true");
                        // After agreeing, the first-run guide takes precedence over the advert.
                        // The guide needs the challenge intro key to be empty and the guide not
                        // yet shown. The advert needs campaigns already loaded and showAdvert set
                        // to "1".
                        if (TextUtils.isEmpty(userDAO.readKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO)) && (TextUtils.isEmpty(userDAO.readKey("HasShowTimelineGuide")) || !"true".equals(userDAO.readKey("HasShowTimelineGuide")))) {
                            showTimeLineGuide();
                        } else if (campaigns != null && campaigns.size() > 0) {
                            if ("1".equals(userDAO.readKey("showAdvert"))) {
                                showAdvert(campaigns);
                            }
                        }

                }
            });

            showRulesDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Uses the activity kept from onAttach if present, else falls back to
                        // getActivity().
                        if (mActivity != null) {
                            mActivity.moveTaskToBack(true);
                        } else if (getActivity() != null) {
                            getActivity().moveTaskToBack(true);
                        }
                        return true;
                    }
                    return false;
                }
            });
            showRulesDialog.show();
        }
    }

    private void initRcy() {
        mVirtualLayoutManager = new VirtualLayoutManager(getActivity());


        // Views up to 300 px beyond the viewport are kept before being recycled.
        mVirtualLayoutManager.setRecycleOffset(300);
        recyclerView.setLayoutManager(mVirtualLayoutManager);

        viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // Passing false gives each child adapter its own view-type mapping, so banner and list
        // views are not mixed in the pool.
        delegateAdapter = new DelegateAdapter(mVirtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

            setVLayoutAdapter();

    }

    private void setVLayoutAdapter() {
        mBanner = new ArrayList<>();
        adapters = new LinkedList();
        //设置回收内存
        viewPool.setMaxRecycledViews(0, 10);
        viewPool.setMaxRecycledViews(1, 10);
/******************************Banner************************************/
        //设置Banner布局
        SingleLayoutHelper singleLayoutHelper = new SingleLayoutHelper();
        mBannerLayoutAdapter = new TimeLifeBannerAdapter(getActivity(), singleLayoutHelper, mBanner);
        //设置Banner点击
        mBannerLayoutAdapter.setBannerCallback(new TimeLifeBannerAdapter.BannerCallback() {
            @Override
            public void clickBanner(BannerBean itemBean) {
                if(ClickUtils.isFastClick()) {
                    startNextSceneByNewsDetail(itemBean.getBannerId(), "1", itemBean.getPageNo());
                }
            }
        });
        // The order in this list is the display order: the banner first, then the list.
        adapters.add(mBannerLayoutAdapter);

        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        mListLayoutAdapter = new TimeLifeListAdapter(getActivity(), linearLayoutHelper, timelineData);
        adapters.add(mListLayoutAdapter);
        //添加适配器
        delegateAdapter.setAdapters(adapters);
    }


    private void runLoading() {
        // autoRefresh(true) shows the header and calls onRefreshBegin, which starts the network
        // refresh. It is posted 150 ms later instead of run inline.
        ptrFrameLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.autoRefresh(true);
                    }
                }, 150);
    }

    private void setChallenge() {
        // currentPosition never changes in this class, so this picks the first item. A shorter
        // list leaves timeline as it was.
        if (timelineData.size() > currentPosition) {
            timeline = timelineData.get(currentPosition);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        vpRunFlg = true;
        if (timeline != null) setChallenge();
    }

    @Override
    public void onPause() {
        super.onPause();
        vpRunFlg = false;
    }

    private void loadMemberStatusFromFile() {
        if (userInfo != null) {
            // Gson maps the stored user JSON onto MemberStatusBean by field name.
            MemberStatusBean memberStatusBean = new Gson().fromJson(userInfo.toString(), MemberStatusBean.class);
            nicknameView.setText(memberStatusBean.nickName);
            nextLevelView.setText(memberStatusBean.stageName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdate(UserUpdateEvent event) {
        try {
            userInfo = new JSONObject(userDAO.readKey("user"));
            loadMemberStatusFromFile();
        } catch (Exception e) {
            KLog.e(MyApplication.TAG, e);
        }
    }

    /**
     * 个人中心用户信息变更后更新用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileChanged(UserProfileChangeEvent event) {
        nicknameView.setText(event.getNickName());

        userDAO.saveKey("currentRefreshCount", "1");
        loadDataFromApi(true);
    }


    /**
     * With no thread mode, this runs on the posting thread. It updates the badge view, so events
     * must be posted from the main thread.
     */
    @Subscribe
    public void onUnReadMsgCountUpdate(UnReadCountBean unReadCountBean) {
        // Negative counts are clamped to 0, so the badge never shows a negative number and is
        // hidden instead.
        if (unReadCountBean.unreadCount < 0) {
            unReadCountBean.unreadCount = 0;
        }

        titlebarBellViewBadgeView.setText(String.valueOf(unReadCountBean.unreadCount));

        if (unReadCountBean.unreadCount == 0) {
            titlebarBellViewBadgeView.hide();
        } else {
            titlebarBellViewBadgeView.show();
        }
    }

    /**
     * The advert needs status 200, showAdvert set to "1", a non-empty list and prior agreement to
     * the rules. The first-run guide still wins over it. On error or an empty result, only the
     * guide check runs.
     */
    private void loadCampaign() {
        String token = "";
        String userId = "";
        if (userInfo != null) {
            token = userInfo.optString("accessToken");
            userId = userInfo.optString("userId");
        }
        String sessionId = userDAO.readKey("sessionId");
        String ticket = userDAO.readKey("ticket");
        // When no user is stored, the token and user id go out as empty strings.
        ApiManager.getCampaigns("1", TouchTeamLab.getAuthCd("DARWIN_API_0038"), token, userId, ticket, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CampaignResp>() {
                    @Override
                    public void onCompleted() {
                        Log.e("campaign", "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        if ("true".equals(userDAO.readKey("HasShowTimelineVerify"))) {
                            if (TextUtils.isEmpty(userDAO.readKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO)) && (TextUtils.isEmpty(userDAO.readKey("HasShowTimelineGuide")) || !"true".equals(userDAO.readKey("HasShowTimelineGuide")))) {
                                showTimeLineGuide();
                            }
                        }
                    }

                    @Override
                    public void onNext(CampaignResp campaignResp) {
                        if (200 == campaignResp.status && "1".equals(userDAO.readKey("showAdvert"))) {
                            if (campaignResp.results != null && campaignResp.results.campaigns.size() > 0) {
                                campaigns = campaignResp.results.campaigns;
                                if ("true".equals(userDAO.readKey("HasShowTimelineVerify"))) {
                                    if (TextUtils.isEmpty(userDAO.readKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO)) && (TextUtils.isEmpty(userDAO.readKey("HasShowTimelineGuide")) || !"true".equals(userDAO.readKey("HasShowTimelineGuide")))) {
                                        showTimeLineGuide();
                                    } else {
                                        showAdvert(campaigns);
                                    }
                                }

                            } else {
                                if ("true".equals(userDAO.readKey("HasShowTimelineVerify"))) {
                                    if (TextUtils.isEmpty(userDAO.readKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO)) && (TextUtils.isEmpty(userDAO.readKey("HasShowTimelineGuide")) || !"true".equals(userDAO.readKey("HasShowTimelineGuide")))) {
                                        showTimeLineGuide();
                                    }
                                }
                            }
                        } else {
                            if ("true".equals(userDAO.readKey("HasShowTimelineVerify"))) {
                                if (TextUtils.isEmpty(userDAO.readKey(ChallengeIntroFragment.KEY_SHOW_CHALLENGE_INTRO)) && (TextUtils.isEmpty(userDAO.readKey("HasShowTimelineGuide")) || !"true".equals(userDAO.readKey("HasShowTimelineGuide")))) {
                                    showTimeLineGuide();
                                }
                            }
                        }
                    }
                });
    }

    private void loadMemberStatus() {
        if (userInfo != null) {
            String token = userInfo.optString("accessToken");
            String userId = userInfo.optString("userId");
            String sessionId = userDAO.readKey("sessionId");
            String ticket = userDAO.readKey("ticket");
            // On success, the next-level fields are written back into the stored "user" JSON
            // before the header is updated and a UserEvent is posted. A null userStatus returns
            // before any UI change.
            ApiManager.memberStatus(token, userId, TouchTeamLab.getAuthCd("DARWIN_API_0038", userId), userId, ticket, sessionId)
                    .compose(this.<BaseResp<MemberStatusResult>>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<MemberStatusResult>() {
                        @Override
                        public void onSuccess(BaseResp<MemberStatusResult> resp) {
                            MemberStatusBean statusResult = resp.results.userStatus;

                            if (statusResult != null) {
                                try {
                                    userInfo.put("nextLevelNeedClear", statusResult.nextLevelNeedClear);
                                    userInfo.put("nextLevelCleared", statusResult.nextLevelCleared);
                                    userDAO.saveKey("user", userInfo.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return;
                            }

                            nicknameView.setText(statusResult.nickName);
                            nextLevelView.setText(statusResult.stageName);

                            UserEvent userEvent = new UserEvent();
                            userEvent.setNickName(statusResult.nickName);
                            userEvent.setPhotoUrl(statusResult.photoUrl);
                            EventBus.getDefault().post(userEvent);
                        }
                    });
        }
    }

    @OnClick(R.id.timeline_bell_layout)
    public void onMessageClicked(View v) {
        Bundle extra = new Bundle();
        extra.putString(NewsFragment.EXTRA_PAGE_FROM, NewsFragment.PageFrom.TIMELINE);
        EventBus.getDefault().post(new ShowScene(NewsFragment.getRouterName(), true, extra));
        // Opening the message list clears the badge locally by applying a zero count.
        onUnReadMsgCountUpdate(new UnReadCountBean(0));

    }


    @Override
    public void onDestroyView() {
        // Balances the register call in onViewCreated. EventBus throws if the same subscriber is
        // registered twice, so both calls must stay in these paired lifecycle methods.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void showTimeLineGuide() {
        // The flag is saved before showing, so the guide appears at most once even if it is
        // dismissed at once.
        userDAO.saveKey("HasShowTimelineGuide", "true");
        timeLineGuideFirst = new TimeLineGuideFirst(getActivity(), R.style.CustomDialog);
        timeLineGuideFirst.show();
    }

    private void showTimeLineGuideSecond(){
        timeLineGuideSecond = new TimeLineGuideSecond(getActivity(), R.style.CustomDialog);
        timeLineGuideSecond.show();
    }

    private void showAdvert(List<Campaign> campaigns) {
        // Needs an attached activity. Setting showAdvert to "0" after showing limits the advert to
        // once until that key is set to "1" again.
        if (campaigns != null && campaigns.size() > 0 && mActivity != null) {
            advertisementPopup = new AdvertisementPopup(getActivity(), getActivity(), campaigns, 1);
            advertisementPopup.show();
            userDAO.saveKey("showAdvert", "0");
        }
    }

    private boolean allowShowErrorMsg() {
        String data = userDAO.readKey(DB_KEY_TIMELINE);
        return !TextUtils.isEmpty(data);
    }

    private boolean hasCacheData() {
        String data = userDAO.readKey(DB_KEY_TIMELINE);
        return !TextUtils.isEmpty(data);
    }

    private void loadDataFromApi(final boolean isRefresh) {
        // Skips the request while another one is in flight or no user is stored. With no user it
        // still ends a running pull, so the header does not stay spinning.
        if (isLoading || userInfo == null) {
            if (userInfo == null) {
                if (ptrFrameLayout.isRefreshing()) {
                    ptrFrameLayout.refreshComplete();
                }
            }
            return;
        }
        if (!isRefresh && !loadMore) {
            if (ptrFrameLayout.isRefreshing()) {
                ptrFrameLayout.refreshComplete();
            }
            return;
        }
        String currref = userDAO.readKey("currentRefreshCount");
        // currentRefreshCount must hold an integer string, or parseInt throws before isLoading is
        // set. It is reset to "1" by the first cache load, by reload and by a profile change, and
        // goes up by one after each successful refresh. For example, the first refresh sends 1 and
        // stores 2.
        final int currentRefreshCount = Integer.parseInt(currref);
        isLoading = true;
        TimelineReq req = new TimelineReq();
        req.count = PAGE_SIZE;
        if (isRefresh) {
            req.start = 1;
        } else {
            // The start index is 1-based. For example, with 30 items shown, load-more sends
            // start=31 and count=15.
            req.start = mListLayoutAdapter.getItemCount() + 1;
        }
        req.userId = userInfo.optString("userId");
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0012", String.valueOf(req.userId));
        req.token = userInfo.optString("accessToken");
        req.ticket = userDAO.readKey("ticket");
        req.sessionId = userDAO.readKey("sessionId");
        req.currentRefreshCount = String.valueOf(currentRefreshCount);
        // MAC address and network type are sent only on a refresh while online. The type is "1"
        // for Wi-Fi and "2" otherwise.
        if (isRefresh && getActivity() != null && NetworkUtil.isOnline(getActivity())) {
            req.macAddress = MacAddressManager.getAdresseMAC(getActivity());
            req.macType = NetworkUtil.isWifi(getActivity()) ? "1" : "2";
        }
        ApiManager.getApiService().timeline(req.toMap())
                .compose(this.<TimelineResp>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TimelineResp>() {
                    @Override
                    public void onCompleted() {
                        if (ptrFrameLayout.isRefreshing()) {
                            ptrFrameLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        KLog.e(MyApplication.TAG, e);
                        isLoading = false;
                        // The toast shows only when a cache exists. Without a cache, the error
                        // view replaces the list instead. With a cache, the list is rebuilt from
                        // it.
                        if (allowShowErrorMsg()) {
                            UiUtils.toast(getActivity(), "请求异常，请再试一次。");
                        }
                        if (!hasCacheData()) {
                            errorContainerView.showError();
                        } else {
                            loadDataFromFile(isRefresh);
                        }

                        if (ptrFrameLayout.isRefreshing()) {
                            ptrFrameLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onNext(TimelineResp resp) {
                        // A lost token only posts a logout, and the response is not used further.
                        if (resp.loseToken()) {
                            isLoading = false;
                            EventBus.getDefault().post(new LogoutEvent());
                        } else if (!resp.success()) {
                            isLoading = false;
                            UiUtils.toast(TimelineFragment.this.getActivity(), resp.errorMsg);
                        } else {
                            KLog.i(MyApplication.TAG, "timeline返回：" + resp.results);
                            if (resp.success()) {
                                Gson gson = new Gson();
                                // The stored JSON is the single source for the list. A refresh
                                // replaces it with the first page, and load-more appends the new
                                // page to it. The list is then rebuilt from storage by
                                // loadDataFromFile, never straight from the response.
                                if (isRefresh) {
                                    if (req.start == 1) {
                                        mBanner.clear();
                                        mBanner.addAll(resp.results.banners);
                                        mBannerLayoutAdapter.notifyDataSetChanged();
                                    }

                                    userDAO.saveKey("currentRefreshCount", String.valueOf(currentRefreshCount + 1));
                                    userDAO.saveKey(DB_KEY_TIMELINE, gson.toJson(resp.results.timeline));
                                    loadMore = true;
                                } else {
                                    // An empty page marks the end of the list by setting loadMore
                                    // to false.
                                    KLog.e("api请求条数", (resp.results.timeline == null ? 0 : resp.results.timeline.size()) + "条");
                                    if (resp.results.timeline == null || resp.results.timeline.size() < 1) {
                                        loadMore = false;
                                    }
                                    String originValue = userDAO.readKey(DB_KEY_TIMELINE);
                                    if (TextUtils.isEmpty(originValue)) {
                                        userDAO.saveKey(DB_KEY_TIMELINE, gson.toJson(resp.results.timeline));
                                    } else {
                                        // Appending keeps the stored list in step with what is
                                        // shown. For example, 15 cached items plus a 15-item page
                                        // stores 30, so the next load-more asks from start 31.
                                        List<TimelineBean> oldDatas = gson.fromJson(userDAO.readKey(DB_KEY_TIMELINE), new TypeToken<List<TimelineBean>>() {
                                        }.getType());
                                        if (resp.results.timeline != null) {
                                            oldDatas.addAll(resp.results.timeline);
                                        }
                                        userDAO.saveKey(DB_KEY_TIMELINE, gson.toJson(oldDatas));
                                    }
                                }
                                loadDataFromFile(isRefresh);
                            } else {
                                KLog.e(MyApplication.TAG, resp.errorMsg);
                            }
                        }

                    }
                });
    }

    private void loadDataFromFile(final boolean isRefresh) {
        // The read and Gson parse run on the io thread. A missing or empty cache parses to null,
        // and onNext then leaves the current list untouched.
        Observable.create(new Observable.OnSubscribe<List<TimelineBean>>() {
            @Override
            public void call(Subscriber<? super List<TimelineBean>> subscriber) {
                Gson gson = new Gson();
                List<TimelineBean> timelineBean = gson.fromJson(userDAO.readKey(DB_KEY_TIMELINE), new TypeToken<List<TimelineBean>>() {
                }.getType());
                try {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(timelineBean);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .compose(bindToLifecycle())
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
                        if (timelineBean != null) {
                            errorContainerView.showContainer();
                            timelineData.clear();
                            timelineData.addAll(timelineBean);
                            mListLayoutAdapter.notifyDataSetChanged();
                            if (timeline == null) {
                                setChallenge();
                            }
                            setPreloadList();
                        }

                        // This runs on the first emission even when the cache is empty (null), so
                        // the first network refresh always happens once per fragment instance.
                        if (isFirst) {
                            isFirst = false;
                            userDAO.saveKey("currentRefreshCount", "1");
                            runLoading();
                        }
                        isLoading = false;
                    }
                });
    }

    @Override
    public void onItemClick(BannerBean bean) {
        startNextSceneByNewsDetail(bean.getBannerId(), "1", bean.getPageNo());
    }

    public static String getRouterName() {
        return TimelineFragment.class.getSimpleName();
    }

    public void changeLikeData(TimelineStatusEvent param) {
        if (timelineData.size() > 0) {
            for (int i = 0; i < timelineData.size(); i++) {
                // Only the first item with a matching photoId is updated, and then the whole
                // delegate adapter is notified.
                if (timelineData.get(i).photoId.equals(param.photoId)) {
                    timelineData.get(i).likedFlg = param.like ? "1" : "0";
                    timelineData.get(i).photoLikes = param.count;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
            }
        }

    }



    private void setPreloadList() {

        // Preload URLs are formatted at 90% of screen width. Glide caches by URL, so a preload
        // helps only when the list requests the same formatted URL.
        int width = (int) (displayMetrics.widthPixels * 0.9f);
        for (TimelineBean bean : timelineData) {
            String url = null;
            url = PhotoUrlFormatUtil.photoUrlFormatWidth(mActivity, bean.photoUrl, width);
            photoPreloadList.add(url);
        }
        // Any exception stops the remaining preloads for this call.
        try {
            for (Iterator<String> i = photoPreloadList.iterator(); i.hasNext(); ) {
                String url = i.next();
                Glide.with(getActivity())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .preload();
                Log.d("timelineFragment", "preload url:" + url);
            }
        } catch (Exception e) {
            Log.e("timelineFragment", "", e);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private int vpPointIndex = 0;
    private boolean vpRunFlg = true;

    /**
     * Each page view is registered with EventBus when created and unregistered when destroyed, and
     * these two calls must stay paired. POSITION_NONE makes every page rebuild on
     * notifyDataSetChanged. onChange writes the whole timelineData back to the cache.
     */
    class TimelinePagerAdapter extends PagerAdapter implements TimelineView.OnStatusChangedListener {
        private List<TimelineBean> datas;


        public TimelinePagerAdapter(List<TimelineBean> datas) {
            this.datas = datas;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            EventBus.getDefault().unregister(object);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final TimelineView timelineView = new TimelineView(container.getContext());
            timelineView.wrapData(datas.get(position));
            container.addView(timelineView);
            EventBus.getDefault().register(timelineView);
            timelineView.setOnStatusChanged(this);
            return timelineView;
        }

        @Override
        public void onChange(TimelineBean bean) {
            KLog.i(MyApplication.TAG, "timelinechanged：" + bean.photoId);
            Gson gson = new Gson();
            userDAO.saveKey(DB_KEY_TIMELINE, gson.toJson(timelineData));
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Needs a non-null userInfo, which this method does not check. An empty or null result keeps
     * the current banners.
     */
    private void loadBanner() {
        BannerReq req = new BannerReq();
        req.userId = userInfo.optString("userId");
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0036", String.valueOf(req.userId));
        req.token = userInfo.optString("accessToken");
        req.ticket = userDAO.readKey("ticket");
        req.sessionId = userDAO.readKey("sessionId");

        ApiManager.getApiService().banner(req.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BannerResult>() {
                    @Override
                    public void onSuccess(BaseResp<BannerResult> resp) {
                        if (resp.results != null && resp.results.getBanner().size() > 0) {
                            mBanner.clear();
                            mBanner.addAll(resp.results.getBanner());
                            mBannerLayoutAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Needs a non-null userInfo, which this method does not check. A non-empty mobile URL opens
     * either the marketplace app or the web screen. An empty one routes by mobileHtml to the
     * native challenge scene or to the local detail page.
     */
    private void startNextSceneByNewsDetail(String bannerId, final String notificationId, final String pageNo) {
        final NewsDetailReq req = new NewsDetailReq();
        req.userId = userInfo.optString("userId");
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0034", String.valueOf(req.userId));
        req.token = userInfo.optString("accessToken");
        req.pageNo = pageNo;
        req.bannerId = bannerId;
        req.ticket = userDAO.readKey("ticket");
        req.sessionId = userDAO.readKey("sessionId");

        ApiManager.getApiService().newsDetail(req.toMap())
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<NewsDetailResult>() {
                    @Override
                    public void onSuccess(BaseResp<NewsDetailResult> resp) {
                        if (getActivity() != null) {
                            H5StatisticsUtil.addStatistic(getActivity(), req.bannerId + "-" + req.pageNo + "-" + "影家Banner");
                        }
                        String mobilePageUrl = resp.results.getPage().getMobilePageUrl();
                        if (!TextUtils.isEmpty(mobilePageUrl)) {
                            if (mobilePageUrl.contains("tmall://tmallclient") || mobilePageUrl.contains("tmall.com")) {
                                transtoTmall(mobilePageUrl);
                            } else {
                                // A pushMessage flag is added with the right separator. For
                                // example, "a.html" becomes "a.html?pushMessage" and "a.html?x=1"
                                // becomes "a.html?x=1&pushMessage".
                                transferToNextScene(mobilePageUrl.contains("?")
                                                        ? mobilePageUrl.concat("&pushMessage")
                                                        : mobilePageUrl.concat("?pushMessage"),
                                                    resp.results.getPage().getName());
                            }
                        } else {
                            if (resp.results.getPage().getMobileHtml().contains("index_challenge.html#native")) {
                                EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(), true));
                            } else {
                                // The page is stored under "newDetail" before the local detail
                                // page opens.
                                userDAO.saveKey("newDetail", new Gson().toJson(resp.results.getPage()));
                                transferToNextScene("index_message.html#detail/" + notificationId +"?native&pushMessage",
                                        resp.results.getPage().getName());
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
     * getPackageInfo throws when the package is not installed. The fallback opens the same URL
     * with a generic VIEW intent.
     */
    private void transtoTmall(String tmallUrl) {
        String tmallPackageName = "com.tmall.wireless";
        try {
            if (getActivity().getPackageManager().getPackageInfo(tmallPackageName, 0) != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmallUrl));
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            notInstallTmall(tmallUrl);
        }
    }

    private void notInstallTmall(String tmallUrl){
        Uri uri = Uri.parse(tmallUrl);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        getActivity().startActivity(it);
    }
    private void transferToNextScene(String url, String name) {
        // The allow-back status is pushed onto ListenToBackStack before the web screen opens.
        String backStatus = userDAO.readKey("key_allowBack");
        ListenToBackStack.getInstance().put(backStatus);
        Intent intent = new Intent(getActivity(), ShowHtmlWithMenuActivity.class);
        intent.putExtra("messageUrl", url);
        intent.putExtra("name", name);
        getActivity().startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearDialog(ClearDialogEvent event) {
        if (event != null) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showGuide(ShowTimeLineGuildeEvent showTimeLineGuildeEvent) {
        // The pending flag is cleared before showing, so each request shows the second guide once.
        userDAO.saveKey("ShouldShowTimelineGuide", "false");
        showTimeLineGuideSecond();
    }
}
