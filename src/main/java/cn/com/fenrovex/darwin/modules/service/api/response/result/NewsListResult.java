package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.NewsBean;

import java.util.List;

public class NewsListResult {
    private List<NewsBean> message;
    //下一页的起始点
    private String updateTime;
    private int unreadCount;

    public List<NewsBean> getMessage() {
        return message;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
