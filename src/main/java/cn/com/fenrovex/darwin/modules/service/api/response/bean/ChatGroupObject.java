/*
 * Describes one chat group through private fields with getters and setters: the group and owner
 * ids, title, category, image address, description, member and message counts, last chat time, a
 * membership value and an admin flag. Ids are BigInteger so values outside the long range still
 * fit, and counts are boxed Integer so an absent value stays null instead of turning into 0.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

import java.math.BigInteger;

/**
 * 圈子Object
 */
public class ChatGroupObject {
    private BigInteger groupId;   // 圈子编号
    private BigInteger ownerUserId;   // 圈主id
    private String title;   // 圈子名称
    /**
     * Category id and name are separate strings; nothing here keeps them in step.
     */
    private String categoryId;
    private String categoryName;
    private String groupImgUrl; // 圈子图片url
    private String description;   // 圈子描述
    /**
     * Boxed Integer: unboxing a null count into an int throws NullPointerException, so callers
     * should test for null first.
     */
    private Integer memberCnt;   // 圈子人数
    private Integer messageCnt; // 圈子留言数量
    private String lastChatTime;   // 最后聊天时间
    /**
     * Also a boxed Integer rather than a boolean, so callers compare its value and must handle
     * null before unboxing.
     */
    private Integer isMember;
    /**
     * Held as a string flag, so compare it with equals rather than by number.
     */
    private String adminCareFlg;


    /**
     * BigInteger is immutable, so returning the stored instance lets no caller change the id.
     */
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
}
