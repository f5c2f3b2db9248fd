package cn.com.fenrovex.darwin.modules.service.api.response.bean;

/**
 * 相册中的一张照片；Gson 亦用它把照片交给网页。
 */
public class PhotoAlbumBean {
    private String photoId;
    private String photoUrl;
    private String userId;
    private String rowNum;

    public String getPhotoId() {
        return photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getRowNum() {
        return rowNum;
    }
}
