/*
 * Builds the banner request map from the base session fields plus a fixed uuid of "1", which
 * getBaseMap itself never adds.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

public class BannerReq extends BaseReq {
    /**
     * 返回参数列表Map
     */
    public Map<String, Object> toMap() {
        Map<String, Object> param = getBaseMap();
        param.put("uuid", "1");
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        return param;
    }
}
