/*
 * Shows pending requests to join groups as a paged, pull-to-refresh list and lets the user approve
 * them. onCreate binds views, sets up the sidebar and list, reads credentials in initData and
 * fetches page 1. getGroupJoinMember runs each page request off the UI thread and hands rows to a
 * main-thread Handler, which appends them and advances page. isRequesting and requestGen
 * coordinate refreshes with requests already in flight, and isAgreeing allows one approval at a
 * time. Leaving through the back button or back key goes through backstore, which posts a refresh
 * ShowScene and finishes.
 */
package cn.com.fenrovex.darwin.ui.managegroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.BaseActivity;
import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.adapter.ManageGroupJoinMemberAdapter;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.MenuChangeEvent;
import cn.com.fenrovex.darwin.helper.ActivityLifecycleHelper;
import cn.com.fenrovex.darwin.helper.KeyBackHelper;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.response.GroupJoinMemberResp;
import cn.com.fenrovex.darwin.modules.service.api.response.result.GroupJoinMemberResult;
import cn.com.fenrovex.darwin.scene.IScene;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.utils.UiUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import wendu.webviewjavascriptbridge.WVJBWebView;

/***
 * 入群信息
 */
public class ManageJoinGroupMemActivity extends BaseActivity implements IWJSActivity,IScene{

    private String ticket;
    private String token;
    private String userId;
    private UserDAO dao;
    private JSONObject userInfo = null;
    private String sessionId;
    /**
     * Next page to request, starting at 1; it advances only in handleMessage after a non-empty
     * page is appended, and a refresh resets it to 1.
     */
    private int page = 1;
    private String searchText = "";
    private boolean loadMore = true;
    /**
     * Page size sent with each request; a page shorter than this is taken as the last one.
     */
    private int page_count = 15;
    private boolean searchFromContent = false;
    /**
     * Set while a list request is in flight so that load-more calls made meanwhile are dropped;
     * volatile because subscriber callbacks clear it away from the UI thread.
     */
    private volatile boolean isRequesting;
    /**
     * Bumped on each refresh; a request captures it at start, and any callback whose captured
     * value no longer matches returns early. Example: a load-more runs with gen 0, the user pulls
     * to refresh and requestGen becomes 1; when the old response arrives its 0 differs from 1, so
     * its rows are not appended to the cleared list and it does not reset isRequesting for the new
     * request.
     */
    private volatile int requestGen;
    private DisplayMetrics displayMetrics;
    private ManageGroupJoinMemberAdapter memberAdapter = null;
    /**
     * Guards AgreeApply so a second approve tap is ignored until the first request completes or
     * fails.
     */
    private boolean isAgreeing = false;
    private ISidebar sideBar;
    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and can touch the adapter and views.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            // msg.obj is a non-empty page from onNext, or null when an empty message is sent for
            // an empty or failed first page.
            List<GroupJoinMemberResult.GroupJoinMemberPo> result = (List<GroupJoinMemberResult.GroupJoinMemberPo>) msg.obj;
            if (result != null && result.size() > 0){
                memberAdapter.results.addAll(result);
                lv_group.notifyItemInserted(result, memberAdapter.getItemCount() - result.size() + 1);
                // After 15 rows from page 1 are appended, page becomes 2 for the next load-more;
                // empty messages leave page unchanged.
                page++;
            }

            // The empty hint appears only when nothing has been loaded at all, so an empty later
            // page keeps the existing rows visible.
            if (memberAdapter.results == null || memberAdapter.results.size() < 1){
                tv_null_info.setVisibility(View.VISIBLE);
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group);
        // Injection must follow setContentView and precede initView, which uses the injected
        // views.
        ButterKnife.inject(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // sideBar is created before initView, which reports the CHAT_GROUP menu to it.
        sideBar = new ISidebar(this);
        initView();
        initData();
        H5StatisticsUtil.addStatistic(this, "入群消息");
    }

    @InjectView(R.id.tv_title)
    TextView tv_title;

    @InjectView(R.id.lv_group)
    XRecyclerView lv_group;

    @InjectView(R.id.et_search)
    EditText et_search;

    @InjectView(R.id.lin_search)
    LinearLayout lin_search;

    @InjectView(R.id.tv_null_info)
    TextView tv_null_info;

    private void initView() {
        // The search bar is hidden, and this screen never shows it again.
        lin_search.setVisibility(View.GONE);
        displayMetrics = getResources().getDisplayMetrics();
        // Marks the group chat entry as the current menu item in the sidebar.
        MenuChangeEvent menuChangeEvent = new MenuChangeEvent(MenuChangeEvent.FROM_NONE, BottomMenu.MenuItem.CHAT_GROUP);
        sideBar.onMenuChanged(menuChangeEvent);
        // 绑定adapter
        memberAdapter = new ManageGroupJoinMemberAdapter(MyApplication.context);
        memberAdapter.setOnItemClick(new ManageGroupJoinMemberAdapter.OnItemClick() {
            @Override
            public void agreeIntoGroup(int position) {
                // position indexes memberAdapter.results, so the approval result updates that same
                // row.
                AgreeApply(memberAdapter.results.get(position).applyUserId, position,memberAdapter.results.get(position).groupId);
            }

            @Override
            public void toUserMain(int position) {
                // For applyUserId "u1" this gives
                // index_mypage.html#main-native/u1/gallery?from=GroupApply, opened in
                // ShowHtmlWithMenuActivity.
                String router = "index_mypage.html#main-native/" + memberAdapter.results.get(position).applyUserId
                        + "/gallery?from=GroupApply";
                transferToNextScene(router);
            }

            @Override
            public void toChatRoom(String groupId) {
                // Opens ChatRoomActivity for the group, marking the launch with the
                // fromManageJoinGroup extra.
                Intent transIntent = new Intent();
                transIntent.setClass(MyApplication.context, ChatRoomActivity.class);
                transIntent.putExtra("groupId", groupId);
                transIntent.putExtra("fromManageJoinGroup", true);
                startActivity(transIntent);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lv_group.setLayoutManager(layoutManager);
        lv_group.setAdapter(memberAdapter);
        lv_group.setLoadingMoreEnabled(true);
        lv_group.setPullRefreshEnabled(true);

        lv_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over: page 1, a new generation so that stale callbacks are
                // ignored, the in-flight flag cleared so the old request cannot block the new one,
                // then the old rows removed.
                page = 1;
                loadMore = true;
                requestGen++;
                isRequesting = false;
                memberAdapter.clear();
                getGroupJoinMember();
            }

            @Override
            public void onLoadMore() {
                // Load-more requests the current page; if a request is already running, the call
                // returns at once.
                getGroupJoinMember();
            }
        });
    }

    private void transferToNextScene(String url) {
        Intent intent = new Intent(getActivity(), ShowHtmlWithMenuActivity.class);
        intent.putExtra("messageUrl", url);
        getActivity().startActivity(intent);
    }

    private void initData(){
        tv_title.setText(R.string.apply_member_message);
        tv_null_info.setText("暂无新成员");
        dao = new UserDAO(this);
        try {
            // On a JSONException the stack trace is printed, the credentials that were not yet
            // read stay null, and the first page is still requested.
            userInfo = new JSONObject(dao.readKey("userParams"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            sessionId = dao.readKey("sessionId");
            ticket = dao.readKey("ticket");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getGroupJoinMember();
    }

    private void getGroupJoinMember() {
        // Check-and-set under the lock lets only one list request run at a time. Load-more calls
        // made meanwhile are dropped; a refresh supersedes the running request. The flag is
        // cleared in onCompleted or onError of the current request, or by a refresh.
        synchronized (this) {
            if (isRequesting) {
                return;
            }
            isRequesting = true;
        }
        // Captures the generation at start so the callbacks can tell whether a refresh has
        // superseded this request.
        final int gen = requestGen;
        // The API call is made off the UI thread; the callbacks post view work back through
        // runOnUiThread or the handler.
        new Thread() {
            @Override
            public void run() {

                // page is read when the call is made, before handleMessage advances it.
                ApiManager.groupJoinMember(TouchTeamLab.getAuthCd("DARWIN_API_1060", userId),
                        token, userId, page, page_count, ticket,
                        sessionId).subscribe(new Subscriber<GroupJoinMemberResp>() {
                    @Override
                    public void onCompleted() {
                        // Stale callbacks from a superseded request return without touching the
                        // flag or the list.
                        if (gen != requestGen) {
                            return;
                        }
                        // Clearing the flag before stopping the indicators lets the next pull or
                        // scroll start a request.
                        isRequesting = false;
                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both indicators are stopped because the request may have
                                        // come from either pull-to-refresh or load-more.
                                        lv_group.refreshComplete();
                                        lv_group.loadMoreComplete();
                                    }
                                });
                            }
                        }.start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (gen != requestGen) {
                            return;
                        }
                        isRequesting = false;
                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Errors show no message; only the indicators are stopped
                                        // and the flag cleared, so the user can retry.
                                        lv_group.refreshComplete();
                                        lv_group.loadMoreComplete();
                                    }
                                });
                            }
                        }.start();
                    }

                    @Override
                    public void onNext(final GroupJoinMemberResp groupJoinMemberResp) {
                        if (gen != requestGen) {
                            return;
                        }

                        // Status 200 with rows appends them. Status 200 with no rows toasts on
                        // later pages or sends the empty-hint message on page 1. Any other status
                        // sends the empty-hint message on page 1 and toasts errorMsg.
                        if (200 == groupJoinMemberResp.status) {
                            if (groupJoinMemberResp.results.list != null && groupJoinMemberResp.results.list.size() > 0) {
                                Message message = new Message();
                                message.obj = groupJoinMemberResp.results.list;
                                if (1 == page){
                                    tv_null_info.setVisibility(View.GONE);
                                }
                                handler.sendMessage(message);
                                // With page_count 15, a page of 10 rows sets loadMore false, and a
                                // full page of 15 leaves it true.
                                if (groupJoinMemberResp.results.list.size() < page_count) {
                                    loadMore = false;
                                }
                            } else {
                                if (page > 1){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.toast(ManageJoinGroupMemActivity.this, "暂无更多");
                                        }
                                    });
                                } else{
                                    // An empty message carries a null obj, so handleMessage only
                                    // decides whether to show the empty hint.
                                    handler.sendMessage(new Message());
                                }
                            }
                        } else {
                            if (1 == page){
                                handler.sendMessage(new Message());
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.toast(ManageJoinGroupMemActivity.this, groupJoinMemberResp.errorMsg);
                                }
                            });
                        }
                    }
                });
            }
        }.start();

    }

    private void AgreeApply(final String targetUserId, final int position, final String groupId) {

        // Check-and-set under the lock lets only one approval run; taps made meanwhile are
        // dropped, not queued.
        synchronized (this) {
            if (isAgreeing) {
                return;
            }
            isAgreeing = true;
        }
        new Thread() {
            @Override
            public void run() {
                ApiManager.agreeApply(TouchTeamLab.getAuthCd("DARWIN_API_1061", userId),
                        token, userId, groupId, targetUserId,
                        ticket, sessionId).subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // The flag is cleared on completion or error, so approval is unblocked
                        // whatever the outcome.
                        isAgreeing = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isAgreeing = false;
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // optString turns a numeric status into text as well, so either form
                            // of 200 matches.
                            if ("200".equals(jsonObject.optString("status"))) {
                                int resultCd = jsonObject.optJSONObject("results").optInt("resultCd");
                                // A resultCd of 1 is treated as failure; any other value,
                                // including a missing one read as 0, counts as success.
                                if (1 == resultCd) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.toast(ManageJoinGroupMemActivity.this, "操作失败");
                                        }
                                    });
                                } else {
                                    // Marks the row as approved in the adapter data, then redraws
                                    // only that row on the UI thread.
                                    memberAdapter.results.get(position).applyFlg = "1";
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lv_group.notifyItemChanged(position);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.toast(ManageJoinGroupMemActivity.this,
                                                jsonObject.optString("errorMsg"));
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    @OnClick(R.id.titlebar_back)
    public void backstore() {
        // Posts a ShowScene with SHOW_TYPE_REFRESH before closing. The hardware back key also comes
        // through here.
        ShowScene goback = new ShowScene("");
        // The refresh event is posted on the default EventBus before finish, so its subscribers
        // can reload when this screen closes.
        goback.showType = ShowScene.SHOW_TYPE_REFRESH;
        EventBus.getDefault().post(goback);
        finish();
    }
    @Override
    public void onBackPressed() {
        backstore();
    }
    @OnClick(R.id.titlebar_menu)
    public void showMenuInGroup(){
        // The menu opens on whichever activity the sidebar controller reports on top, which may be
        // another activity; nothing happens if there is none.
        IWJSActivity topActivity = SidebarControllerHelper.getInstance().getTopActivity();
        if (topActivity != null) {
            topActivity.showMenu();
        }
    }
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public WVJBWebView getWebview() {
        return null;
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
    public void exit() {

    }

    @Override
    public void showBottomMenu(boolean isShow) {

    }

    @Override
    public boolean isOnTop(Class<?> target) {
        // True when a fragment is registered under the target class's simple name.
        return getFragmentManager().findFragmentByTag(target.getSimpleName()) != null;
    }

    @Override
    public void onMenuSelected() {
        // When a menu item is chosen, the exit dialog is allowed on back and
        // ActivityLifecycleHelper is asked to remove activities.
        keyBackHelper.setAllowShowExitDialog(true);
        ActivityLifecycleHelper.getInstace().removeAcitivitys();
    }

    private KeyBackHelper keyBackHelper = new KeyBackHelper();

    /**
     * Route name for this screen.
     */
    public static String getRouterName() {
        return "groupApply";
    }
    @Override
    public ISidebar getSidebar() {
        return sideBar;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // While the sidebar is open, any key event closes it and is consumed, so back does not
        // reach onBackPressed; otherwise dispatch proceeds normally.
        if (sideBar.getMenuState()) {
            sideBar.closeMenu();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
}
