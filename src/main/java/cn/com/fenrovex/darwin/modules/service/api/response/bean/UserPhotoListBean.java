/*
 * Plain holder for one photo entry in a user's photo list, plus a boolean selected flag.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

public class UserPhotoListBean {
    public String photoId;
    public String photoUrl;
    public String allowRequestTeacher;
    public String rejectRequestTeacherMessage;
    public String challengeStatus;
    public String caption;
    public boolean selected;
}
