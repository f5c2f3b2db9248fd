/*
 * Response holding one unread count as an int, which is 0 if not set.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

public class UnReadCountResult {
    public int unreadCount;
}
