package cn.com.fenrovex.darwin.group.bean;

import java.math.BigInteger;

/**
 * 群组聊天的一条消息（照片消息也用于照片一览和详细）
 */
public class ChatGroupMessageObject {
    private BigInteger messageId;
    private BigInteger groupId;
    private BigInteger userId;
    private String userName;
    private String userIcon;
    private int userLevel;
    private String userLevelName;
    //0:文字 1:群组照片 2:个人照片
    private String chatKbn;
    private String comment;
    private String photoId;
    private String photoUrl;
    private String photoUserId;
    private String photoExif;
    private Integer width;
    private Integer height;
    private String challengeId;
    private String challengeName;
    //1:已点赞
    private int likeFlg;
    private int userLikes;
    //1:已删除
    private String deleteFlg;
    private String createTime;
    private String updateTime;
    //0:已发送 1:发送中 -1:发送失败
    private int resend;

    public BigInteger getMessageId() {
        return messageId;
    }

    public void setMessageId(BigInteger messageId) {
        this.messageId = messageId;
    }

    public BigInteger getGroupId() {
        return groupId;
    }

    public void setGroupId(BigInteger groupId) {
        this.groupId = groupId;
    }

    public BigInteger getUserId() {
        return userId;
    }

    public void setUserId(BigInteger userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserLevelName() {
        return userLevelName;
    }

    public void setUserLevelName(String userLevelName) {
        this.userLevelName = userLevelName;
    }

    public String getChatKbn() {
        return chatKbn;
    }

    public void setChatKbn(String chatKbn) {
        this.chatKbn = chatKbn;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUserId() {
        return photoUserId;
    }

    public void setPhotoUserId(String photoUserId) {
        this.photoUserId = photoUserId;
    }

    public String getPhotoExif() {
        return photoExif;
    }

    public void setPhotoExif(String photoExif) {
        this.photoExif = photoExif;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setChallengeName(String challengeName) {
        this.challengeName = challengeName;
    }

    public int getLikeFlg() {
        return likeFlg;
    }

    public void setLikeFlg(int likeFlg) {
        this.likeFlg = likeFlg;
    }

    public int getUserLikes() {
        return userLikes;
    }

    public void setUserLikes(int userLikes) {
        this.userLikes = userLikes;
    }

    public String getDeleteFlg() {
        return deleteFlg;
    }

    public void setDeleteFlg(String deleteFlg) {
        this.deleteFlg = deleteFlg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getResend() {
        return resend;
    }

    public void setResend(int resend) {
        this.resend = resend;
    }
}
