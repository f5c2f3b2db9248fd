package cn.com.fenrovex.darwin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.activity.BaseRxActivity;
import cn.com.fenrovex.darwin.adapter.PhotoCommentAdapter;
import cn.com.fenrovex.darwin.adapter.PhotoCommentAtAdapter;
import cn.com.fenrovex.darwin.contract.PhotoCommentContract;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentBean;
import cn.com.fenrovex.darwin.present.PhotoCommentPresent;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The comments of one photo (extra "extraPhotoId"): list, reply, @-mention, add and delete, through
 * PhotoCommentPresent. Extra "isSwiper" is "1" when the page under it is a photo swiper; any other
 * page is reloaded on the way back after the comments changed, so it shows them.
 */
public class PhotoCommentActivity extends BaseRxActivity implements PhotoCommentContract.View {

    private XRecyclerView commentList;
    private XRecyclerView atUserList;
    private TextView emptyView;
    private EditText commentEdit;
    private ErrorContainerView errorContainerView;
    private PhotoCommentAdapter commentAdapter;
    private PhotoCommentAtAdapter atAdapter;
    private PhotoCommentPresent present;
    private String isSwiper;
    private boolean commentChanged;

    public static String getRouterName() {
        return PhotoCommentActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_comment);
        String photoId = getIntent().getStringExtra("extraPhotoId");
        isSwiper = getIntent().getStringExtra("isSwiper");
        JSONObject userInfo = null;
        try {
            userInfo = new JSONObject(new UserDAO(this).readKey("user"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout titleBar = (LinearLayout) findViewById(R.id.photo_comment_title_bar);
        View titleView = getLayoutInflater().inflate(R.layout.title_bar_main_left_only, titleBar, true);
        ((TextView) titleView.findViewById(R.id.main_title_bar_text_only)).setText("评论");
        titleView.findViewById(R.id.main_title_bar_button_only).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commentList = (XRecyclerView) findViewById(R.id.photo_comment_list);
        atUserList = (XRecyclerView) findViewById(R.id.photo_comment_at_list);
        emptyView = (TextView) findViewById(R.id.photo_comment_empty);
        commentEdit = (EditText) findViewById(R.id.photo_comment_edit);
        commentAdapter = new PhotoCommentAdapter(null, this);
        atAdapter = new PhotoCommentAtAdapter(null, this);
        present = new PhotoCommentPresent(this, photoId, userInfo, commentAdapter, atAdapter, commentList, atUserList);

        commentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyHint();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                showEmptyHint();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                showEmptyHint();
            }
        });
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(commentAdapter);
        commentList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                present.loadCommentListFromApi(false);
            }

            @Override
            public void onLoadMore() {
                present.loadCommentListFromApi(true);
            }
        });
        atUserList.setLayoutManager(new LinearLayoutManager(this));
        atUserList.setAdapter(atAdapter);
        atUserList.setPullRefreshEnabled(false);
        atUserList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                present.loadAtUserList(true);
            }
        });
        errorContainerView = new ErrorContainerView(this).attachView(commentList);
        errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
            @Override
            public void onReload() {
                manualRefresh();
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                present.onCommentTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.photo_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                present.addComment(getCommentText());
            }
        });

        present.loadCommentListFromApi(false);
    }

    @Override
    public void commentListRefreshComplete() {
        commentList.refreshComplete();
        commentList.loadMoreComplete();
    }

    @Override
    public void manualRefresh() {
        present.loadCommentListFromApi(false);
    }

    /**
     * The list, not the error, is shown; an empty list shows its hint.
     */
    @Override
    public void setCommentListEmptyView() {
        errorContainerView.showContainer();
        showEmptyHint();
    }

    private void showEmptyHint() {
        emptyView.setVisibility(commentAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorContainer() {
        errorContainerView.showError();
    }

    @Override
    public void showCommentList() {
        atUserList.setVisibility(View.GONE);
    }

    @Override
    public void showAtUserList() {
        atUserList.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCommentText(StringBuffer stringBuffer, int position) {
        commentEdit.setText(stringBuffer);
        commentEdit.setSelection(position);
    }

    @Override
    public String getCommentText() {
        return commentEdit.getText().toString();
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    /**
     * TYPE_COMMENT is the row (reply to that comment); TYPE_HEAD and TYPE_NICK_NAME are the avatar
     * and the name (open that user's page, which comes back here).
     */
    @Override
    public void onItemClick(PhotoCommentBean item, int clickType) {
        if (clickType == TYPE_COMMENT) {
            present.updateAtReq(item.userId, String.valueOf(item.seqNo));
            commentEdit.setHint("回复" + item.nickname + ":");
            commentEdit.requestFocus();
        } else {
            Intent intent = new Intent(this, ShowHtmlWithMenuActivity.class);
            intent.putExtra("messageUrl", "index_mypage.html#main-native/" + item.userId + "/gallery?from=comment");
            startActivity(intent);
        }
    }

    @Override
    public void atUserRereshComplete() {
        atUserList.loadMoreComplete();
    }

    /**
     * The @-user list here is a RecyclerView, which takes the adapter's listener instead.
     */
    @Override
    public void setAtListClickListener(AdapterView.OnItemClickListener itemClickListener) {
    }

    @Override
    public void setAtListClickListener(PhotoCommentAtAdapter.OnItemClick itemClick) {
        atAdapter.setOnItemClick(itemClick);
        atAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentChanged() {
        commentChanged = true;
    }

    @Override
    public void deleteComment(final int position, final PhotoCommentBean item) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("确定删除这条评论吗？")
                .setConfirmText("删除")
                .setCancelText("取消")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        present.deleteCommentApi(position, item);
                    }
                })
                .show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finish() {
        if (commentChanged && !"1".equals(isSwiper)) {
            EventBus.getDefault().post(new ShowScene(ShowScene.SHOW_TYPE_REFRESH));
        }
        super.finish();
    }
}
