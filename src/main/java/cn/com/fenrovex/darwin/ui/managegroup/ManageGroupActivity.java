/*
 * Shows a group's members in a pull-to-refresh list with paged loading and a search box, and lets
 * the user remove a member. onCreate binds the views, sets up the list, search listeners and
 * sidebar, then reads the group id from the intent and credentials from UserDAO before asking for
 * the first page. getGroupMember lets one request run at a time on a background thread and hands
 * the rows to a Handler, which appends them only if they still match the current search text.
 * page, searchText and loadMore are shared between the listeners, the request callbacks and that
 * handler. QuitFromGroup sends one removal at a time and drops the removed row by user id.
 */
package cn.com.fenrovex.darwin.ui.managegroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.BaseActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.adapter.ManageGroupAdaper;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.MenuChangeEvent;
import cn.com.fenrovex.darwin.helper.ActivityLifecycleHelper;
import cn.com.fenrovex.darwin.helper.KeyBackHelper;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.response.GroupMemberResp;
import cn.com.fenrovex.darwin.modules.service.api.response.result.GroupMemberResult;
import cn.com.fenrovex.darwin.scene.IScene;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.utils.MyLinearLayoutManager;
import cn.com.fenrovex.darwin.utils.UiUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Acts as an IWJSActivity for the sidebar controller, but getWebview returns null and exit and
 * showBottomMenu do nothing.
 */
public class ManageGroupActivity extends BaseActivity implements IWJSActivity, IScene {

    /**
     * The three view fields are filled by ButterKnife.inject in onCreate and cannot be private,
     * because the generated injector assigns them directly.
     */
    @InjectView(R.id.lv_group)
    XRecyclerView lv_group;
    @InjectView(R.id.et_search)
    EditText et_search;
    @InjectView(R.id.tv_null_info)
    TextView tv_null_info;

    private String groupId;
    private String token;
    private String ticket;
    private String sessionId;
    private String userId;
    private DisplayMetrics displayMetrics;
    private ISidebar sideBar;
    private ManageGroupAdaper manageGroupAdaper = null;
    private JSONObject userInfo = null;
    private UserDAO dao;
    /**
     * page is the 1-based page the next request asks for, and only handleMessage advances it,
     * after a page that brought rows.
     */
    private int page = 1;
    private String searchText = "";
    private boolean loadMore = true;
    /**
     * page_count is the page size, so a page shorter than it ends loading more; for example, 12
     * rows out of 15 sets loadMore to false.
     */
    private int page_count = 15;
    private boolean searchFromContent = false;

    /**
     * Set by getGroupMember and cleared by the request callbacks, both on the UI thread, after
     * that request's rows are handled.
     */
    private volatile boolean isRequesting;
    /**
     * isQuiting makes a second delete tap do nothing until the server call completes or fails.
     */
    private volatile boolean isQuiting = false;
    /**
     * pendingRequest records that getGroupMember was called while a request was running. It is
     * read and cleared on the UI thread when that request ends.
     */
    private boolean pendingRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_group);
        ButterKnife.inject(this);

        // Keeps the keyboard closed when the screen opens, even though the search box is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The sidebar must exist before initView, because initView sends it a menu change.
        sideBar = new ISidebar(this);
        initView();
        initData();
        H5StatisticsUtil.addStatistic(this, "成员管理");
    }

    private void initView() {
        displayMetrics = getResources().getDisplayMetrics();

        // Marks the chat-group item as the current sidebar menu entry, with no source menu.
        MenuChangeEvent menuChangeEvent = new MenuChangeEvent(MenuChangeEvent.FROM_NONE, BottomMenu.MenuItem.CHAT_GROUP);
        sideBar.onMenuChanged(menuChangeEvent);

        manageGroupAdaper = new ManageGroupAdaper(MyApplication.context);
        manageGroupAdaper.setOnItemClick(new ManageGroupAdaper.OnItemClick() {
            @Override
            public void deleteFromGroup(final int position) {
                // The row is looked up again by user id after the server answers, since rows may
                // shift in between.
                QuitFromGroup(manageGroupAdaper.results.get(position).userId, position);
            }
        });

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this, MyLinearLayoutManager.VERTICAL, false);
        lv_group.setLayoutManager(layoutManager);
        lv_group.setAdapter(manageGroupAdaper);
        lv_group.setPullRefreshEnabled(true);
        lv_group.setLoadingMoreEnabled(true);
        // Pull-to-refresh resets paging and clears the rows before asking for page 1. Load more
        // asks for the current page, which handleMessage has already advanced.
        lv_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadMore = true;
                manageGroupAdaper.clearData();
                getGroupMember();
            }

            @Override
            public void onLoadMore() {
                getGroupMember();
            }

        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = et_search.getText().toString().trim();
                    // The IME search action starts page 1 again. If the text watcher's request is
                    // still running, this call is deferred by getGroupMember.
                    page = 1;
                    manageGroupAdaper.results.clear();
                    manageGroupAdaper.notifyDataSetChanged();
                    getGroupMember();
                    // Closes the keyboard after starting the search. Returning true tells the
                    // editor the action was handled, while any other action returns false and gets
                    // the editor's default handling.
                    hideSoftInputFromWindow(null);
                    isSearch = true;
                }
                return isSearch;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, so each keystroke restarts the search from page 1. While a
                // request is still running, the new one is sent once it finishes.
                searchText = et_search.getText().toString().trim();
                manageGroupAdaper.results.clear();
                manageGroupAdaper.notifyDataSetChanged();
                page = 1;
                getGroupMember();
            }
        });
    }

    //隐藏键盘
    private void hideSoftInputFromWindow(View view) {
        // Uses the decor view's window token, so the keyboard closes whichever view has focus and
        // whatever view is passed in.
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        if (null != imm) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void initData() {
        // groupId stays null if the starting intent does not carry it.
        groupId = getIntent().getStringExtra("groupId");
        dao = new UserDAO(this);
        try {
            // userParams is stored as a JSON string. If it fails to parse, only the stack trace is
            // printed, userId, token, ticket and sessionId stay unset, and the first request still
            // goes out.
            userInfo = new JSONObject(dao.readKey("userParams"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            ticket = dao.readKey("ticket");
            sessionId = dao.readKey("sessionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getGroupMember();
    }

    /**
     * Only one member request runs at a time. A call made while one is in flight returns at once
     * and is sent again once that one finishes, if the search text has changed meanwhile. The flag
     * is cleared on the UI thread after onCompleted or onError, once that request's rows are shown.
     */
    private void getGroupMember() {
        // The check and the set happen together under the activity's monitor, so two callers
        // cannot both start a request.
        synchronized (this) {
            if (isRequesting) {
                pendingRequest = true;
                return;
            }
            isRequesting = true;
        }
        // The text is captured now so the handler and the follow-up check compare against what
        // this request asked for, even if the user keeps typing.
        final String requestText = searchText;
        // The API call and its subscription run on a new thread. Results reach the UI through the
        // handler and runOnUiThread.
        new Thread() {
            public void run() {
                // The first argument is built by TouchTeamLab.getAuthCd from a fixed API name and
                // the user id.
                ApiManager.groupMember(TouchTeamLab.getAuthCd("DARWIN_API_1028", userId),
                        token,
                        userId,
                        groupId,
                        page,
                        page_count,
                        requestText,
                        ticket,
                        sessionId).subscribe(new Subscriber<GroupMemberResp>() {
                    @Override
                    public void onCompleted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the flag here, on the UI thread, is what lets the
                                // follow-up call below start a new request.
                                isRequesting = false;
                                lv_group.refreshComplete();
                                lv_group.loadMoreComplete();
                                if (pendingRequest) {
                                    pendingRequest = false;
                                    // A deferred call is sent only if the text differs from this
                                    // request's. For example, typing "ab" while "a" was loading
                                    // sends "ab", but a deferred load more with unchanged text is
                                    // not sent.
                                    if (!requestText.equals(searchText)) {
                                        getGroupMember();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same ending as onCompleted, so a failed request still releases
                                // the flag and stops the list's refresh and load-more indicators.
                                isRequesting = false;
                                lv_group.refreshComplete();
                                lv_group.loadMoreComplete();
                                if (pendingRequest) {
                                    pendingRequest = false;
                                    if (!requestText.equals(searchText)) {
                                        getGroupMember();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(GroupMemberResp groupMemberResp) {
                        // A null response or an empty list ends paging. On page 1, an empty
                        // message is sent that has no rows and no search text; handleMessage's
                        // default then passes the text check and shows the empty notice if no rows
                        // are held.
                        if ((groupMemberResp == null)
                                || (groupMemberResp.results.list == null
                                    || (groupMemberResp.results.list.size() <= 0))) {
                            loadMore = false;
                            if (1 == page) {
                                handler.sendMessage(new Message());
                            }
                        } else {
                            Message message = new Message();

                            // Takes the signed-in user out of the page by comparing the numeric
                            // id, as a string, with userId. Only the first match is removed.
                            for(int i = 0; i < groupMemberResp.results.list.size(); i++) {
                                if (userId.equals(Long.toString(groupMemberResp.results.list.get(i).userId))) {
                                    groupMemberResp.results.list.remove(i);
                                    break;
                                }
                            }
                            message.obj = groupMemberResp.results.list;
                            // The request's text travels with the rows so handleMessage can drop
                            // them if the search has changed since.
                            message.getData().putString("searchText", requestText);

                            // A page-1 result that has rows hides the empty notice.
                            if (1 == page) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_null_info.setVisibility(View.GONE);
                                    }
                                });
                            }

                            handler.sendMessage(message);
                            if (groupMemberResp.results.list.size() < page_count) {
                                loadMore = false;
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Asks the server to remove targetUserId from the group. A call made while a removal is
     * running returns at once, and the tapped row is then left as it is.
     */
    private void QuitFromGroup(final long targetUserId, final int position) {
        synchronized (this) {
            if (this.isQuiting) {
                return;
            }
            this.isQuiting = true;
        }

        new Thread() {
            public void run() {
                ApiManager.quitFromGroup(
                        TouchTeamLab.getAuthCd("DARWIN_API_1027", userId),
                        token,
                        userId,
                        groupId,
                        targetUserId,
                        ticket,
                        sessionId).subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Both end callbacks release the guard off the UI thread, and the volatile
                        // field makes the change visible to the next tap.
                        isQuiting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isQuiting = false;
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // Status 200 means the server processed the request. results.resultCd
                            // of 1 is shown as a failure toast, and any other value is taken as
                            // success.
                            if (("200".equals(jsonObject.optString("status")))) {
                                int resultCd = jsonObject.optJSONObject("results").optInt("resultCd");

                                if (1 == resultCd) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.toast(ManageGroupActivity.this, "操作失败");
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Matches by id because rows may have moved since the
                                            // tap. The first match is removed and the list
                                            // animates its removal.
                                            for (int i = 0; i < manageGroupAdaper.results.size(); i++) {
                                                if (manageGroupAdaper.results.get(i).userId == targetUserId) {
                                                    manageGroupAdaper.results.remove(i);
                                                    lv_group.notifyItemRemoved(manageGroupAdaper.results, i);
                                                    break;
                                                }
                                            }
                                        }
                                    });

                                    // Shows the empty notice if the adapter holds fewer than 2
                                    // rows when this check runs, for example when 1 row is left.
                                    if ((manageGroupAdaper.results == null) || (manageGroupAdaper.results.size() < 2)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tv_null_info.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Any status other than 200 shows the server's errorMsg as a
                                // toast.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.toast(ManageGroupActivity.this, jsonObject.optString("errorMsg"));
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed, and nothing is shown
                            // to the user.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the UI thread, so it uses that thread's looper
     * and handleMessage runs there. It appends a page of rows, advances page and shows the empty
     * notice when nothing is held.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            List<GroupMemberResult.GroupMemberPo> result = (List<GroupMemberResult.GroupMemberPo>) msg.obj;
            // Rows whose search text no longer matches the box are dropped, and page is not
            // advanced. For example, rows for "a" that arrive after the text became "ab" are
            // ignored; a message without the key takes the current text as its default and passes.
            if (!searchText.equals(msg.getData().getString("searchText", searchText))) {
                return;
            }
            if (result != null && result.size() > 0) {
                manageGroupAdaper.results.addAll(result);
                // For example, if getItemCount returns 10 after 5 rows are appended, the start
                // position passed is 10 - 5 + 1 = 6.
                lv_group.notifyItemInserted(result, (manageGroupAdaper.getItemCount() - result.size() + 1));
                // page advances only after rows arrive, so the next load more asks for the
                // following page.
                page++;
            }
            if ((manageGroupAdaper.results == null) || (manageGroupAdaper.results.size() < 1)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_null_info.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };

    @OnClick(R.id.titlebar_back)
    public void backstore() {
        // Posts SHOW_TYPE_REFRESH before finishing, so ShowScene subscribers learn that this screen
        // is being left.
        ShowScene goback = new ShowScene("");
        goback.showType = ShowScene.SHOW_TYPE_REFRESH;
        EventBus.getDefault().post(goback);
        finish();
    }

    /**
     * System back goes through backstore, so the refresh event is posted on this path too.
     */
    @Override
    public void onBackPressed() {
        backstore();
    }

    @OnClick(R.id.titlebar_menu)
    public void showMenuInGroup() {
        // Opens the menu of whichever IWJSActivity the sidebar controller reports on top, which
        // may be this activity. Nothing happens if it reports none.
        IWJSActivity iwjsActivity = SidebarControllerHelper.getInstance().getTopActivity();

        if (iwjsActivity != null) {
            iwjsActivity.showMenu();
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
    public void exit() {

    }

    @Override
    public void showBottomMenu(boolean isShow) {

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
    public boolean isOnTop(Class<?> cls) {
        FragmentManager fm = getFragmentManager();
        // True when a fragment tagged with the class's simple name is found in this activity's
        // FragmentManager, whether or not it is visible.
        Fragment fragment = fm.findFragmentByTag(cls.getSimpleName());
        return fragment != null;
    }

    @Override
    protected void onDestroy() {
        SidebarControllerHelper.getInstance().clearUnReference(this);
        super.onDestroy();
    }

    private KeyBackHelper keyBackHelper = new KeyBackHelper();

    @Override
    public void onMenuSelected() {
        // When a sidebar menu item is picked, the key-back helper is allowed to show its exit
        // dialog and ActivityLifecycleHelper removes its activities.
        keyBackHelper.setAllowShowExitDialog(true);
        ActivityLifecycleHelper.getInstace().removeAcitivitys();
    }

    @Override
    public ISidebar getSidebar() {
        return sideBar;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, closes the keyboard when an EditText has focus and the touch falls
        // outside it. The event is always passed on to super afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideSoftInputFromWindow(null);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the sidebar is open, any key event closes it and is consumed, not only back.
        if (sideBar.getMenuState()) {
            sideBar.closeMenu();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Compares the touch point with the focused EditText's bounds in the window. Because the
     * comparisons are strict, a touch exactly on an edge counts as outside; for example, with left
     * 20 and width 300, x = 100 keeps the keyboard open and x = 320 closes it. Any focused view
     * that is not an EditText returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
