package cn.com.fenrovex.darwin.modules.service.api.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 請求參數 - 消息詳細
 */
public class NewsDetailReq extends BaseReq {
    public String pageNo;
    public String bannerId;

    public Map<String, String> toMap() {
        Map<String, String> param = new HashMap<>();
        for (Map.Entry<String, Object> field : getBaseMap().entrySet()) {
            param.put(field.getKey(), (String) field.getValue());
        }
        param.put("pageNo", pageNo);
        param.put("bannerId", bannerId);
        return param;
    }
}
