/*
 * Holds the full content of one notice page: page id and number, title and comment, default links
 * for mobile and PC, an HTML body for each platform, and the update time, all as private strings
 * behind getters and setters.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

public class NewsDetailBean {

    private String pageId; //pageId
    private String pageNo; // pageNo
    private String name; //重要事项标题
    private String comment; //重要事项comment
    private String mobilePageUrl;//	默认链接
    private String pcPageUrl; // 页面链接--PC   默认链接
    /**
     * Both HTML bodies are stored as given; nothing here escapes or checks them, so whatever
     * renders them has to handle that.
     */
    private String mobileHtml;//返回 HTML数据  移动端
    private String pcHtml; //PC的html数据
    private String updateTime; //更新日期

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMobilePageUrl() {
        return mobilePageUrl;
    }

    public void setMobilePageUrl(String mobilePageUrl) {
        this.mobilePageUrl = mobilePageUrl;
    }

    public String getPcPageUrl() {
        return pcPageUrl;
    }

    public void setPcPageUrl(String pcPageUrl) {
        this.pcPageUrl = pcPageUrl;
    }

    /**
     * The getters and setters only read and store the field, with no defaults for null.
     */
    public String getMobileHtml() {
        return mobileHtml;
    }

    public void setMobileHtml(String mobileHtml) {
        this.mobileHtml = mobileHtml;
    }

    public String getPcHtml() {
        return pcHtml;
    }

    public void setPcHtml(String pcHtml) {
        this.pcHtml = pcHtml;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Kept as the server's text; no conversion to a date happens here.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
