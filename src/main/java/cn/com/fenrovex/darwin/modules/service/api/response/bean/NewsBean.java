/*
 * Holds one notification message through private string fields with getters and setters: icon id
 * and address, send and update times, title, text, read status, a redirect kind with its target
 * and parameter, and the notification id. No value is parsed or checked here, so times stay in the
 * server's text form.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

public class NewsBean {

    private String iconId;
    private String iconUrl;
    private String sendDatetime;
    private String title;
    private String messageComment;
    private String status;//-1:删除消息; 0:未读; 1:已读
    /**
     * The redirect kind, target and parameter travel together; nothing here checks that they agree
     * with one another.
     */
    private String redirectKbn;
    private String redirect;
    private String redirectParam;
    /**
     * A string even if it looks numeric, so sorting by it compares text character by character,
     * not by value.
     */
    private String notificationId;
    private String updateDatetime;

    public String getSendDatetime() {
        return sendDatetime;
    }

    public void setSendDatetime(String sendDatetime) {
        this.sendDatetime = sendDatetime;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageComment() {
        return messageComment;
    }

    public void setMessageComment(String messageComment) {
        this.messageComment = messageComment;
    }

    /**
     * Status is text, so callers match "-1", "0" or "1" with equals, not as a number.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRedirectKbn() {
        return redirectKbn;
    }

    public void setRedirectKbn(String redirectKbn) {
        this.redirectKbn = redirectKbn;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getRedirectParam() {
        return redirectParam;
    }

    public void setRedirectParam(String redirectParam) {
        this.redirectParam = redirectParam;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }
}
