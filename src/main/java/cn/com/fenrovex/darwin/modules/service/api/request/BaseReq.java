/*
 * Shared session fields and the starting parameter map that each request subclass extends.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseReq {
    public String userId;

    public String authCd;

    public String token;
    public String uuid;
    public String ticket;
    public String sessionId;


    /**
     * authCd, token and userId are always put, even when null; sessionId goes in only alongside a
     * non-empty ticket.
     */
    public Map<String, Object> getBaseMap() {
        Map<String, Object> param = new HashMap<>();
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        return param;
    }


}
