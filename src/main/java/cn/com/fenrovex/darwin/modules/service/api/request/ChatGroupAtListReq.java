/*
 * Builds the chat-group list parameters: base session fields plus group id, paging, search text
 * and order type.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

/**
 * 请求参数 - 聊天群列表参数
 */
public class ChatGroupAtListReq extends BaseReq {
    //聊天群id
    public String groupId;
    //页码
    public int page;
    //每页条数
    public int count;
    //搜索条件
    public String searchText;
    //排序类型
    public String orderType;



    public Map<String, Object> toMap() {
        Map<String, Object> param = getBaseMap();

        param.put("groupId", groupId);

        // page and count are primitive ints, so an unset value is sent as 0 rather than omitted.
        param.put("page", page);
        param.put("count", count);

        param.put("searchText", searchText);
        param.put("orderType", orderType);

        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }

        return param;
    }
}
