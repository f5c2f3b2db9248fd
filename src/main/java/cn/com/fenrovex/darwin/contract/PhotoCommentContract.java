package cn.com.fenrovex.darwin.contract;

import android.content.Context;
import android.widget.AdapterView;

import cn.com.fenrovex.darwin.adapter.PhotoCommentAtAdapter;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentBean;

import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * 作品详情页 评论列表 协议接口
 */
public interface PhotoCommentContract {

    /**
     * View side of the comment list screen contract.
     */
    interface View {
        /**
         * Any code that matches on this close action must use exactly this string.
         */
        String ACTION_CLOSE = "cn.com.fenrovex.darwin.contract.PhotoCommentContract.View.close";

        /**
         * Row type codes. Their values must stay distinct because they are what tells the row
         * kinds apart.
         */
        int TYPE_HEAD = 1;
        int TYPE_COMMENT = 2;
        int TYPE_NICK_NAME = 3;

        /**
         * 刷新评论列表动画复位
         */
        void commentListRefreshComplete();


        /**
         * 手动下拉刷新
         */
        void manualRefresh();

        /**
         * 设置@列表/评论列表空数据View
         */
        void setCommentListEmptyView();

        /**
         * 展示发表评论错误提示
         */
        void showErrorContainer();

        /**
         * 展示评论列表
         */
        void showCommentList();

        /**
         * Replaces the comment input text with the given buffer, along with a position.
         */
        void setCommentText(StringBuffer stringBuffer,int position);

        /**
         * Returns the current text of the comment input.
         */
        String getCommentText();

        /**
         * 管理隐藏输入法
         */
        void hideKeyboard();

        /**
         * 评论列表项item点击回复事件
         * @param item data
         * @param clickType TYPE_HEAD, TYPE_COMMENT or TYPE_NICK_NAME
         */
        void onItemClick(PhotoCommentBean item, int clickType);

        /**
         * 显示@列表
         */
        void showAtUserList();

        /**
         * @列表 刷新动画复位
         */
        void atUserRereshComplete();

        /**
         * @列表 项点击监听
         * @param itemClickListener listener
         */
        void setAtListClickListener(AdapterView.OnItemClickListener itemClickListener);
        /**
         * @列表 项点击监听
         * @param itemClick listener
         */
        void setAtListClickListener(PhotoCommentAtAdapter.OnItemClick itemClick);

        /**
         * 评论内容改变,根据评论内容,访问@列表接口,决定是否展示@列表
         */
        void onCommentChanged();

        /**
         * 删除评论
         * @param position number
         * @param item data
         */
        void deleteComment(int position, PhotoCommentBean item);

        <T> LifecycleTransformer<T> bindToLifecycle();

        Context getContext();
    }

    /**
     * Presenter side of the contract. onCommentTextChanged takes its arguments in the same order
     * as TextWatcher.onTextChanged (s, start, before, count). The isRefresh flags are passed in by
     * the caller.
     */
    interface Present {
        /**
         * 加载@用户列表
         */
        void loadAtUserList(boolean isRefresh);


        /**
         * 加载评论列表
         * @param isRefresh is refresh
         */
        void loadCommentListFromApi(boolean isRefresh);

        /**
         * 编辑评论内容更新@请求参数,以便于订阅@列表
         * @param nickName nickName
         * @param userId userId
         */
        void updateAtReq(String nickName, String userId);

        /**
         * 增加评论
         * @param content content
         */
        void addComment(String content);

        /**
         * 编辑评论内容更新@列表接口请求,展示@列表
         * @param s text
         * @param start start
         * @param before before
         * @param count count
         */
        void onCommentTextChanged(CharSequence s, int start, int before, int count);

        /**
         * 删除评论接口
         * @param position position
         * @param item item
         */
        void deleteCommentApi(int position, PhotoCommentBean item);

    }

}
