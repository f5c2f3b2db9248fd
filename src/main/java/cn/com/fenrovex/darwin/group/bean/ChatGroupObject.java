/*
 * A mutable data holder for one chat group: its ids, owner, title, category, image URL,
 * description, counts, times, membership and several string flags. Every field starts as null, and
 * each has a plain getter and setter that store or return the value as given, with no checks or
 * conversion, so callers must handle nulls themselves.
 */
package cn.com.fenrovex.darwin.group.bean;

import java.math.BigInteger;

public class ChatGroupObject {
    /**
     * BigInteger lets group and user ids exceed the range of long without overflow.
     */
    private BigInteger groupId;
    private BigInteger ownerUserId;
    private String title;
    private String categoryId;
    private String categoryName;
    private String groupImgUrl;
    private String description;
    /**
     * Flags are kept as raw strings, so comparisons must use equals rather than ==.
     */
    private String unreadMessageFlg;
    /**
     * Counts are boxed Integer and stay null until set; unboxing an unset count into an int throws
     * NullPointerException.
     */
    private Integer memberCnt;
    private Integer messageCnt;
    /**
     * Times are stored as strings with no parsing or format check here.
     */
    private String lastChatTime;
    private String lastAccessTime;
    private String adminCareFlg;
    /**
     * Unlike the string flags, membership is a nullable Integer.
     */
    private Integer isMember;
    private String isAllowJoined;

    public String getIsAllowJoined() {
        return isAllowJoined;
    }

    public void setIsAllowJoined(String isAllowJoined) {
        this.isAllowJoined = isAllowJoined;
    }

    /**
     * These fields sit below the first accessors but are ordinary instance fields; where they are
     * declared has no effect on behaviour.
     */
    private String allowChallengePhotoFlg;
    private String receiveChallengePhotoFlg;
    private String receiveMessagesFlg;

    public String getAllowChallengePhotoFlg() {
        return allowChallengePhotoFlg;
    }

    public void setAllowChallengePhotoFlg(String allowChallengePhotoFlg) {
        this.allowChallengePhotoFlg = allowChallengePhotoFlg;
    }

    public String getReceiveChallengePhotoFlg() {
        return receiveChallengePhotoFlg;
    }

    public void setReceiveChallengePhotoFlg(String receiveChallengePhotoFlg) {
        this.receiveChallengePhotoFlg = receiveChallengePhotoFlg;
    }

    public String getReceiveMessagesFlg() {
        return receiveMessagesFlg;
    }

    public void setReceiveMessagesFlg(String receiveMessagesFlg) {
        this.receiveMessagesFlg = receiveMessagesFlg;
    }

    public BigInteger getGroupId() {
        return groupId;
    }

    public void setGroupId(BigInteger groupId) {
        this.groupId = groupId;
    }

    public BigInteger getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(BigInteger ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getGroupImgUrl() {
        return groupImgUrl;
    }

    public void setGroupImgUrl(String groupImgUrl) {
        this.groupImgUrl = groupImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * The getters hand back the stored reference or boxed value unchanged, including null.
     */
    public Integer getMemberCnt() {
        return memberCnt;
    }

    public void setMemberCnt(Integer memberCnt) {
        this.memberCnt = memberCnt;
    }

    public Integer getMessageCnt() {
        return messageCnt;
    }

    public void setMessageCnt(Integer messageCnt) {
        this.messageCnt = messageCnt;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public String getAdminCareFlg() {
        return adminCareFlg;
    }

    public void setAdminCareFlg(String adminCareFlg) {
        this.adminCareFlg = adminCareFlg;
    }

    public Integer getIsMember() {
        return isMember;
    }

    public void setIsMember(Integer isMember) {
        this.isMember = isMember;
    }

    public String getUnreadMessageFlg() {
        return unreadMessageFlg;
    }

    public void setUnreadMessageFlg(String unreadMessageFlg) {
        this.unreadMessageFlg = unreadMessageFlg;
    }

    public String getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(String lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

}
