/*
 * Wraps a single unread count, given when the object is built.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

public class UnReadCountBean {

    public int unreadCount;

    public UnReadCountBean(int unreadCount) {
        this.unreadCount = unreadCount;
    }

}
