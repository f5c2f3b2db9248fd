/*
 * Drives a photo's comment screen. It builds request maps from the signed-in user's JSON info plus
 * ticket and sessionId read from the local user store, and sends them through the shared API
 * service on an IO thread. Results are applied on the main thread to the comment and @-user
 * adapters and lists, and the view is told what to show. Comment pages continue from a
 * server-supplied marker kept in maxSeqNo, while @-user pages continue from the adapter count.
 * Typing feeds onCommentTextChanged, which records the @-token being typed in atSearchBean and
 * starts a user search. A click on a result splices the nickname back into the text at the
 * recorded indices.
 */
package cn.com.fenrovex.darwin.present;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.adapter.PhotoCommentAdapter;
import cn.com.fenrovex.darwin.adapter.PhotoCommentAtAdapter;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.contract.PhotoCommentContract;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentAddReq;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentAtUserReq;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentDelReq;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentListReq;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentAtUserBean;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.BaseResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoCommentAddResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoCommentAtUserListResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoCommentResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;
import cn.com.fenrovex.darwin.utils.UiUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoCommentPresent implements PhotoCommentContract.Present {
    /**
     * Comments requested per page; AT_PAGE_SIZE is the @-user page size, sent as a string.
     */
    private static final int PAGE_SIZE = 10;
    private static final int AT_PAGE_SIZE = 20;
    private Context context;
    private PhotoCommentContract.View contractView;
    private String photoId;
    private JSONObject userInfo;
    private PhotoCommentAdapter commentAdapter;
    private PhotoCommentAtAdapter commentAtAdapter;
    private XRecyclerView commentList;
    private XRecyclerView atCommentList;
    private UserDAO userDAO;
    private LoadingDialog loadingDialog;
    /**
     * Continuation marker for appended comment pages. It is overwritten only when a response
     * carries a non-empty value, so an empty page keeps the previous marker. It stays null until
     * the first load that returns one.
     */
    private String maxSeqNo;
    /**
     * One request object is reused for every add, so atUserId and atCommentSeq set by updateAtReq
     * stay in it. Nothing here clears them after a send, so they go out with later comments too
     * until updateAtReq is called again.
     */
    private PhotoCommentAddReq addReq = new PhotoCommentAddReq();
    /**
     * Latest @-token found by onCommentTextChanged, changed on each keystroke that is inside a
     * mention; loadAtUserList snapshots it to match responses to the text they were searched for.
     */
    private AtSearchBean atSearchBean = new AtSearchBean();
    /**
     * Blocks a second add while one is in flight; it is cleared in both onCompleted and onError,
     * so whichever way the request ends the next add is allowed.
     */
    private volatile boolean isAddCommentRequesting = false;

    /**
     * The context comes from the view, so the view must supply it at construction; ticket and
     * sessionId are read from userDAO per request rather than held here.
     */
    public PhotoCommentPresent(PhotoCommentContract.View view, String photoId, JSONObject userInfo, PhotoCommentAdapter commentAdapter, PhotoCommentAtAdapter commentAtAdapter, XRecyclerView commentList, XRecyclerView atCommentList) {
        this.contractView = view;
        this.context = view.getContext();
        this.photoId = photoId;
        this.userInfo = userInfo;
        this.commentAdapter = commentAdapter;
        this.commentAtAdapter = commentAtAdapter;
        this.commentList = commentList;
        this.atCommentList = atCommentList;
        userDAO = new UserDAO(context);
    }

    @Override
    public void deleteCommentApi(int position, PhotoCommentBean photoCommentBean) {
        // Each request stores a fresh dialog in the shared field, and hideDialog dismisses
        // whichever one the field holds at that moment.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        PhotoCommentDelReq delReq = new PhotoCommentDelReq();
        delReq.photoId = photoId;
        delReq.userId = userInfo.optString("userId");
        delReq.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0052", delReq.userId);
        delReq.token = userInfo.optString("accessToken");
        // The server identifies the comment to remove by its sequence number, sent as a string.
        delReq.seqNo = String.valueOf(photoCommentBean.seqNo);
        delReq.ticket = userDAO.readKey("ticket");
        delReq.sessionId = userDAO.readKey("sessionId");
        ApiManager.getApiService().photoCommentDel(delReq.toMap())
                .compose(contractView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResp<BaseResult> resp) {
                        if (resp.results.isSuccess()) {
                            contractView.onCommentChanged();
                            // The bean is removed by identity, but the list animates the
                            // caller-supplied position, so that position must be where the bean
                            // sat in the adapter.
                            commentAdapter.removeItem(photoCommentBean);
                            commentList.notifyItemRemoved(commentAdapter.getData(), position);
                            Toast.makeText(context, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.comment_delete_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        hideDialog();
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, R.string.comment_delete_fail, Toast.LENGTH_SHORT).show();
                        hideDialog();
                        super.onError(e);
                    }
                });
    }

    @Override
    public void addComment(String comment) {
        // Checks run in order: null or "" gives the empty message, whitespace-only text such as "
        // " gives the blank message, and only then is the in-flight flag tested; a tap during a
        // running add is ignored with no message.
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(context, R.string.comment_add_empty, Toast.LENGTH_SHORT).show();
        } else if (comment.trim().length() == 0) {
            Toast.makeText(context, R.string.comment_add_blank, Toast.LENGTH_SHORT).show();
        } else if (!isAddCommentRequesting) {
            // Set before the request is built, so repeated taps on the main thread are dropped
            // from here on.
            isAddCommentRequesting = true;
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            contractView.hideKeyboard();
            addReq.photoId = photoId;
            addReq.userId = userInfo.optString("userId");
            addReq.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0051", addReq.userId);
            addReq.token = userInfo.optString("accessToken");
            addReq.comment = comment;
            addReq.ticket = userDAO.readKey("ticket");
            addReq.sessionId = userDAO.readKey("sessionId");
            ApiManager.getApiService().photoCommentAdd(addReq.toMap())
                    .compose(contractView.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<PhotoCommentAddResult>() {
                        @Override
                        public void onSuccess(BaseResp<PhotoCommentAddResult> resp) {
                            if (resp.results.isSuccess()) {
                                contractView.onCommentChanged();
                                // On success the input is cleared and manualRefresh reloads, so
                                // the new comment appears from the server's list rather than being
                                // inserted locally.
                                contractView.setCommentText(null, 0);
                                contractView.manualRefresh();
                                Toast.makeText(context, R.string.comment_add_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.comment_add_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            isAddCommentRequesting = false;
                            super.onCompleted();
                            hideDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            isAddCommentRequesting = false;
                            super.onError(e);
                            hideDialog();
                            Toast.makeText(context, R.string.comment_add_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void updateAtReq(String atUserId, String atCommentSeq) {
        addReq.atUserId = atUserId;
        addReq.atCommentSeq = atCommentSeq;
    }

    @Override
    public void loadCommentListFromApi(boolean isAppendModel) {
        PhotoCommentListReq commentReq = new PhotoCommentListReq();
        commentReq.count = PAGE_SIZE;
        commentReq.photoId = photoId;
        // Without append mode, start stays unset and the first page is requested; in append mode
        // it continues from maxSeqNo.
        if (isAppendModel) {
            commentReq.start = maxSeqNo;
        }
        // With no user info nothing is sent, and this method never calls
        // commentListRefreshComplete.
        if (userInfo != null) {
            commentReq.userId = userInfo.optString("userId");
            commentReq.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0047", commentReq.userId);
            commentReq.token = userInfo.optString("accessToken");
            commentReq.ticket = userDAO.readKey("ticket");
            commentReq.sessionId = userDAO.readKey("sessionId");
            ApiManager.getApiService().photoCommentList(commentReq.toMap())
                    .compose(contractView.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<PhotoCommentResult>() {
                        @Override
                        public void onSuccess(BaseResp<PhotoCommentResult> resp) {
                            contractView.showErrorContainer();
                            contractView.setCommentListEmptyView();
                            List<PhotoCommentBean> comments = resp.results.evaluation;
                            // Example of the insert position: 10 items plus 10 appended gives
                            // getItemCount 20, and 20 - 10 + 1 = 11 is passed, one past the
                            // zero-based index 10 of the first new row.
                            if (isAppendModel) {
                                commentAdapter.appendData(comments);
                                commentList.notifyItemInserted(comments, commentAdapter.getItemCount() - comments.size() + 1);
                            } else {
                                // A refresh replaces the whole list and redraws every row.
                                commentAdapter.clearData();
                                commentAdapter.appendData(comments);
                                commentAdapter.notifyDataSetChanged();
                            }
                            if (!TextUtils.isEmpty(resp.results.maxSeqNo)) {
                                maxSeqNo = resp.results.maxSeqNo;
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            contractView.commentListRefreshComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure shows the error container only when nothing is listed, so
                            // a failed append leaves the existing comments visible; the refresh
                            // indicator is completed either way.
                            super.onError(e);
                            UiUtils.toast(MyApplication.context, "请求异常，请再试一次。");
                            if (commentAdapter.getItemCount() == 0) {
                                contractView.showErrorContainer();
                            }
                            contractView.commentListRefreshComplete();
                        }
                    });
        }
    }

    @Override
    public void loadAtUserList(boolean isLoadMore) {
        // Snapshot of the token at send time. atSearchBean keeps changing as the user types, so
        // the copy lets the response be checked against the key it was sent for. It also gives the
        // click listener indices that later edits cannot move.
        final AtSearchBean backupAtSearchBean = new AtSearchBean();
        backupAtSearchBean.searchKey = atSearchBean.searchKey;
        backupAtSearchBean.replaceStartIndex = atSearchBean.replaceStartIndex;
        backupAtSearchBean.replaceEndIndex = atSearchBean.replaceEndIndex;
        PhotoCommentAtUserReq atUserReq = new PhotoCommentAtUserReq();
        atUserReq.count = String.valueOf(AT_PAGE_SIZE);
        atUserReq.photoId = photoId;
        // Start is 1-based: an empty adapter sends "1", and after 20 users it sends "21".
        atUserReq.start = String.valueOf(commentAtAdapter.getItemCount() + 1);
        atUserReq.userId = userInfo.optString("userId");
        atUserReq.authCd = TouchTeamLab.getAuthCd("DARWIN_API_1012", atUserReq.userId);
        atUserReq.token = userInfo.optString("accessToken");
        atUserReq.userName = atSearchBean.searchKey;
        atUserReq.ticket = userDAO.readKey("ticket");
        atUserReq.sessionId = userDAO.readKey("sessionId");
        ApiManager.getApiService().photoCommentAtUserList(atUserReq.toMap())
                .compose(contractView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<PhotoCommentAtUserListResult>() {
                    @Override
                    public void onSuccess(BaseResp<PhotoCommentAtUserListResult> resp) {
                        if (resp.results.isSuccess()) {
                            // Results are applied only when the current key still equals the sent
                            // one. A response for an older key, after the user typed further, is
                            // dropped, and onCompleted still ends the refresh.
                            if ((atSearchBean.searchKey == null && backupAtSearchBean.searchKey == null)
                                    || atSearchBean.searchKey.equals(backupAtSearchBean.searchKey)) {
                                if (isLoadMore) {
                                    commentAtAdapter.appendData(resp.results.atUserList);
                                    atCommentList.notifyItemInserted(resp.results.atUserList, commentAtAdapter.getItemCount() - resp.results.atUserList.size() + 1);
                                } else {
                                    commentAtAdapter.refreshData(resp.results.atUserList);
                                }
                                // No matches switch the view back to the comments and install a
                                // listener with no token, so clicks do nothing.
                                if (commentAtAdapter.getItemCount() == 0) {
                                    contractView.showCommentList();
                                    contractView.setAtListClickListener(new AtUserItemClickListener(null));
                                } else {
                                    contractView.setAtListClickListener(new AtUserItemClickListener(backupAtSearchBean));
                                }
                            }
                        } else {
                            // A response that arrives without a success flag shows the same error
                            // dialog as a failed request.
                            showErrorDailog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showErrorDailog();
                        contractView.atUserRereshComplete();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        contractView.atUserRereshComplete();
                    }

                    private void showErrorDailog() {
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.comment_at_user_get_error))
                                .show();
                    }
                });
    }

    //处理文本变化的数据
    @Override
    public void onCommentTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        if (!TextUtils.isEmpty(text)) {
            //取前一个字符
            char t;
            int atUserStartIndex = -1;
            // The arguments have the shape of TextWatcher.onTextChanged: count new characters at
            // start replaced before old ones. On a deletion, start is moved back by the deleted
            // length before scanning.
            if (before>0) {
                start=start-before;
            }
            // Scans left from start and stops at the first space or '@'; a space reached first
            // means the cursor is not in a mention. Example: "hi @bo" after typing 'o' has start
            // 5, before 0 and count 1; the scan passes 'o' and 'b' and finds '@' at 3.
            for (int i=start;i>=0;i--) {
                t = text.charAt(i);
                if (t == ' ') {
                    break;
                }
                if (t == '@') {
                    atUserStartIndex = i;
                    break;
                }
            }
            if (atUserStartIndex != -1) {
                // Continuing the example, the end is 5 + 1 = 6 and atUser is "@bo", so the search
                // key becomes "bo".
                int atUserEndIndex = start+(before > 0 ? before : count);
                String atUser = text.substring(atUserStartIndex, atUserEndIndex);
                // Defaults to the last index when no space follows. When a space is found, the
                // stored end lands one past it, so a later replacement also consumes that space.
                int replaceEndIndex = text.length() - 1;
                for (int i = atUserEndIndex; i < text.length(); i++) {
                    if (text.charAt(i) == ' ') {
                        replaceEndIndex = i;
                        break;
                    }
                }
                atSearchBean.searchKey = atUser.startsWith("@") ? atUser.substring(1) : atUser;
                atSearchBean.replaceStartIndex = atUserStartIndex;
                // The stored end is exclusive. In "hi @bo", 5 becomes 6, so the range 3 to 6
                // covers "@bo".
                atSearchBean.replaceEndIndex = replaceEndIndex + 1;
                Log.e("changeText", "ori:" + text + ",atUserIs:" + atUser + ",replace:" + text.substring(0, atUserStartIndex) + "@cml " + text.substring(replaceEndIndex + 1) +
                        ",atUserStartIndex:" + atUserStartIndex + ",replaceEndIndex:" + (replaceEndIndex + 1));
                // Clears old results so the new query's start index is "1" and a fresh first page
                // replaces them.
                commentAtAdapter.clear();
                contractView.showAtUserList();
                loadAtUserList(false);
            } else {
                // Text with no '@' before the cursor in the current word switches back to the
                // comment list.
                contractView.showCommentList();
            }
        } else {
            contractView.showCommentList();
        }
    }

    /**
     * This dismisses the dialog only when one exists and is showing.
     */
    private void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //@用户的监听事件
    private class OnAtUserItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Holds the snapshot of the token to replace; with null, clicks are ignored.
         */
        private AtSearchBean atSearchBean;

        public OnAtUserItemClickListener(AtSearchBean atSearchBean) {
            this.atSearchBean = atSearchBean;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (atSearchBean != null) {
                PhotoCommentAtUserBean atUserBean = (PhotoCommentAtUserBean) parent.getAdapter().getItem(position);
                String editText = contractView.getCommentText();
                // Checks the snapshot's indices against the current text length, so text shortened
                // after the search skips the splice instead of throwing. Example: "hi @bo" with
                // range 3 to 6 and nickname "bob" becomes "hi @bob ", with the cursor set to 8.
                if (editText.length() >= atSearchBean.replaceStartIndex && editText.length() >= atSearchBean.replaceEndIndex) {
                    StringBuffer newText = new StringBuffer();
                    newText.append(editText.substring(0, atSearchBean.replaceStartIndex));
                    newText.append("@").append(atUserBean.nickName).append(" ");
                    newText.append(editText.substring(atSearchBean.replaceEndIndex));
                    Log.e("changeText", "replaceStartIndex:" + atSearchBean.replaceStartIndex + ",replaceEndIndex:" + atSearchBean.replaceEndIndex + ",newTExt:" + newText);
                    contractView.setCommentText(newText, newText.length());
                }
            }
        }
    }

    //@用户列表项的点击事件
    private class AtUserItemClickListener implements PhotoCommentAtAdapter.OnItemClick {
        /**
         * This is the listener that loadAtUserList installs; it is given the token snapshot, or
         * null when the result list is empty.
         */
        private AtSearchBean atSearchBean;

        public AtUserItemClickListener(AtSearchBean atSearchBean) {
            this.atSearchBean = atSearchBean;
        }

        @Override
        public void onItemClick(PhotoCommentAtUserBean atUserBean) {
            if (atSearchBean != null) {
                String editText = contractView.getCommentText();
                // With end at or above start, the second test alone sets the bound. Text edited
                // after the search, but still long enough, is spliced at the old indices.
                if (editText.length() >= atSearchBean.replaceStartIndex && editText.length() >= atSearchBean.replaceEndIndex) {
                    StringBuffer newText = new StringBuffer();
                    newText.append(editText.substring(0, atSearchBean.replaceStartIndex));
                    // A trailing space follows the nickname, so the next keystroke starts a new
                    // word and the backward scan in onCommentTextChanged stops there instead of
                    // reopening this mention.
                    newText.append("@").append(atUserBean.nickName).append(" ");
                    newText.append(editText.substring(atSearchBean.replaceEndIndex));
                    Log.e("changeText", "replaceStartIndex:" + atSearchBean.replaceStartIndex + ",replaceEndIndex:" + atSearchBean.replaceEndIndex + ",newTExt:" + newText);
                    contractView.setCommentText(newText, newText.length());
                }
            }
        }
    }

    /**
     * Describes one @-token: the key without its '@', the index of the '@', and an exclusive end
     * that may include a following space.
     */
    private static class AtSearchBean {
        public String searchKey;
        public int replaceStartIndex;
        public int replaceEndIndex;

    }
}
