/*
 * Shared envelope for API replies, carrying an app id, a status code, a typed results payload, and
 * error type and message.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

public class BaseResp<T> {
    public String appId;

    public int status;

    public T results;

    public String errorType;

    public String errorMsg;

    /**
     * 是否成功
     */
    public boolean success() {
        // Only status 200 counts as success.
        return status == 200;
    }

    /**
     * 是否掉线
     */
    public boolean loseToken() {
        // Status 401 is read as a lost login token.
        return status == 401;
    }
}
