package cn.com.fenrovex.darwin.modules.service.api.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 請求參數 - 消息列表
 */
public class NewsListReq extends BaseReq {
    //获取的个数
    public int count;
    //获取起始点（上一页的updateTime），首页为null
    public String start;

    public Map<String, String> toMap() {
        Map<String, String> param = new HashMap<>();
        for (Map.Entry<String, Object> field : getBaseMap().entrySet()) {
            param.put(field.getKey(), (String) field.getValue());
        }
        param.put("count", String.valueOf(count));
        param.put("start", start);
        return param;
    }
}
