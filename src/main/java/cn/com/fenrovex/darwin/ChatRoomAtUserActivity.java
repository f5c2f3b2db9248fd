package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.fenrovex.darwin.activity.BaseRxActivity;
import cn.com.fenrovex.darwin.adapter.ChatRoomAtUserListAdapter;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.model.spanview.CancelSpan;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.request.ChatGroupAtListReq;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.ChatRoomAtUserBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.ChatGroupAtListResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.widget.GroupAtUserSortTypeView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks the group member (extra "groupId") to @ in the chat room: a searchable, sortable, paged
 * member list. The chosen member's name goes back in extra "data".
 */
public class ChatRoomAtUserActivity extends BaseRxActivity {
    private static final int PAGE_SIZE = 20;
    private static final String ORDER_BY_STAGE = "1";
    private static final String ORDER_BY_NAME = "2";

    private XRecyclerView listView;
    private TextView nullInfoView;
    private ChatRoomAtUserListAdapter adapter;
    private UserDAO dao;
    private JSONObject userInfo;
    private String groupId;
    private String searchText = "";
    private String orderType = ORDER_BY_STAGE;
    private int page = 1;
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group);
        groupId = getIntent().getStringExtra("groupId");
        dao = new UserDAO(this);
        try {
            userInfo = new JSONObject(dao.readKey("userParams"));
        } catch (Exception e) {
            userInfo = new JSONObject();
        }

        ((TextView) findViewById(R.id.tv_title)).setText("选择提醒的人");
        nullInfoView = (TextView) findViewById(R.id.tv_null_info);
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.titlebar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortTypes();
            }
        });

        adapter = new ChatRoomAtUserListAdapter(null);
        adapter.setOnItemClick(new ChatRoomAtUserListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                setResult(RESULT_OK, new Intent().putExtra("data", adapter.getData().get(position).getUserName()));
                finish();
            }
        });
        listView = (XRecyclerView) findViewById(R.id.lv_group);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                loadMembers();
            }
        });

        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString().trim();
                reload();
            }
        });

        loadMembers();
    }

    private void showSortTypes() {
        final DialogView dialog = new DialogView(this, R.style.dialog_share_theme);
        dialog.init();
        GroupAtUserSortTypeView.OnItemClickListener listener = new GroupAtUserSortTypeView.OnItemClickListener() {
            @Override
            public void onClick(String type) {
                dialog.dismiss();
                orderType = type;
                reload();
            }
        };
        dialog.addView(new GroupAtUserSortTypeView(this, "按等级排序", listener, ORDER_BY_STAGE, orderType));
        dialog.addView(new GroupAtUserSortTypeView(this, "按昵称排序", listener, ORDER_BY_NAME, orderType));
        dialog.addView(new CancelSpan(this, dialog));
        dialog.show();
    }

    private void reload() {
        page = 1;
        loadMembers();
    }

    private void loadMembers() {
        ChatGroupAtListReq req = new ChatGroupAtListReq();
        req.userId = userInfo.optString("userId");
        req.token = userInfo.optString("accessToken");
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_1029", req.userId);
        req.ticket = dao.readKey("ticket");
        req.sessionId = dao.readKey("sessionId");
        req.groupId = groupId;
        req.page = page;
        req.count = PAGE_SIZE;
        req.searchText = searchText;
        req.orderType = orderType;
        final int requestedPage = page;
        final boolean firstPage = requestedPage == 1;
        final int seq = ++requestSeq;
        ApiManager.getApiService().darwinChatGroupAtList(req.toMap())
                .compose(this.<BaseResp<ChatGroupAtListResult>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ChatGroupAtListResult>() {
                    @Override
                    public void onSuccess(BaseResp<ChatGroupAtListResult> resp) {
                        if (seq != requestSeq) {
                            return;
                        }
                        if (!resp.success() || resp.results == null || resp.results.getList() == null) {
                            return;
                        }
                        List<ChatRoomAtUserBean> list = resp.results.getList();
                        if (firstPage) {
                            adapter.refreshData(list);
                        } else {
                            adapter.appendData(list);
                            adapter.notifyDataSetChanged();
                        }
                        page = requestedPage + 1;
                        listView.setLoadingMoreEnabled(list.size() >= PAGE_SIZE);
                        nullInfoView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        listView.refreshComplete();
                        listView.loadMoreComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        listView.refreshComplete();
                        listView.loadMoreComplete();
                    }
                });
    }
}
