/*
 * Describes one banner entry through private fields with getters and setters: an id, a title and
 * an explanation, a page id and page number, and separate image and link addresses for mobile and
 * PC. Every value is a string, the page number included, so nothing here parses or checks numbers.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

/**
 * 重要显示
 */
public class BannerBean {

    private String bannerId; //编号
    private String bannerTitle;   // 标题
    private String bannerComment;   // 说明
    private String pageId; // 页id
    private String pageNo;//  页no
    /**
     * Mobile and PC addresses are kept side by side; the caller picks the pair it needs, and
     * nothing here falls back from one platform to the other when a value is missing.
     */
    private String mobileImageUrl; // 移动端图片
    private String pcImageUrl; // PC端图片
    private String mobilePageUrl; // 移动端链接
    private String pcPageUrl; // PC端默认链接


    /**
     * The getters and setters below only read and store the field; they add no checks or defaults.
     */
    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public String getBannerComment() {
        return bannerComment;
    }

    public void setBannerComment(String bannerComment) {
        this.bannerComment = bannerComment;
    }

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

    public String getMobileImageUrl() {
        return mobileImageUrl;
    }

    public void setMobileImageUrl(String mobileImageUrl) {
        this.mobileImageUrl = mobileImageUrl;
    }

    public String getPcImageUrl() {
        return pcImageUrl;
    }

    public void setPcImageUrl(String pcImageUrl) {
        this.pcImageUrl = pcImageUrl;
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
}
