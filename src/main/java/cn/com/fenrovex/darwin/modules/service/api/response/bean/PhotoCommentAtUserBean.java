/*
 * Holds a stage id, avatar address and nickname as public strings.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

public class PhotoCommentAtUserBean {
    public String stageId;
    public String photoUrl;//头像
    public String nickName;//昵称
}
