package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * 用户资料已更改
 */
public class UserProfileChangeEvent {
    private String nickName;

    public UserProfileChangeEvent(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
