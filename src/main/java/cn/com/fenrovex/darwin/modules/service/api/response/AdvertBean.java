/*
 * Holds one advertisement as three private strings behind getters and setters: a title, the
 * address of the image to show, and the address opened when that image is tapped.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

public class AdvertBean {
    private String adTitle;//广告标题
    private String adPhotoUrl;//图片连接
    private String adUrl;//图片点击事件连接

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdPhotoUrl() {
        return adPhotoUrl;
    }

    public void setAdPhotoUrl(String adPhotoUrl) {
        this.adPhotoUrl = adPhotoUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }
}
