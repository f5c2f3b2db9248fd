package cn.com.fenrovex.darwin.modules.service.api.response.bean;

/**
 * 群组中可@的成员
 */
public class ChatRoomAtUserBean {
    private String userName;
    private String userStageName;
    private int userStageId;
    private String userPhotoUrl;

    public String getUserName() {
        return userName;
    }

    public String getUserStageName() {
        return userStageName;
    }

    public int getUserStageId() {
        return userStageId;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }
}
