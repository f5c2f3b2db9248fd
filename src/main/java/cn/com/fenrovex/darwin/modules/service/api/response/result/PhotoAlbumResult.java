/*
 * Response holding photo album entries and chat groups; it extends BaseResp, not BaseResult. Both
 * lists start empty, so the getters return a non-null list unless a setter was given null. Every
 * field is private and reached only through its getter and setter.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.ChatGroupObject;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoAlbumBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumResult extends BaseResp {
    private List<PhotoAlbumBean> photo = new ArrayList<>();
    private List<ChatGroupObject> group = new ArrayList<>();
    /**
     * Private result code, exposed only through getResultCd and setResultCd.
     */
    private String resultCd;

    public List<PhotoAlbumBean> getPhoto() {
        return photo;
    }

    public void setPhoto(List<PhotoAlbumBean> photo) {
        this.photo = photo;
    }

    public List<ChatGroupObject> getGroup() {
        return group;
    }

    public void setGroup(List<ChatGroupObject> group) {
        this.group = group;
    }

    public String getResultCd() {
        return resultCd;
    }

    public void setResultCd(String resultCd) {
        this.resultCd = resultCd;
    }
}
