/*
 * Response for a news detail page that extends BaseResult, so isSuccess checks its inherited code;
 * the page bean and preview user are private fields behind plain getters and setters.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.NewsDetailBean;

public class NewsDetailResult extends BaseResult {

    private NewsDetailBean page;

    private String previewUser;

    public String getPreviewUser() {
        return previewUser;
    }

    public void setPreviewUser(String previewUser) {
        this.previewUser = previewUser;
    }

    public NewsDetailBean getPage() {
        return page;
    }

    public void setPage(NewsDetailBean page) {
        this.page = page;
    }
}
