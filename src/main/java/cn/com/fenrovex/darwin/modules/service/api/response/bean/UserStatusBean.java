/*
 * Plain holder for a user's profile fields; every value, including birthday and stage id, is kept
 * as a string.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

public class UserStatusBean {
    public String userId;
    public String nickName;
    public String sex;
    public String birthday;
    public String countryCd;
    public String photoUrl;
    public String userStageId;
    public String email;
    public String mobilephone;
    public String areaCd;
    public String description;
}
