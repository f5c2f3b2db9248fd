package cn.com.fenrovex.darwin.event;

/**
 * 用户信息更新，侧滑栏据此刷新昵称和头像
 */
public class UserEvent {
    private String nickName;
    private String photoUrl;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
