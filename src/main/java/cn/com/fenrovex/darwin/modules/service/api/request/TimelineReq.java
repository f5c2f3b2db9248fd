package cn.com.fenrovex.darwin.modules.service.api.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 請求參數 - 時間軸
 */
public class TimelineReq extends BaseReq {
    //获取的个数
    public int count;
    //获取起始点，从1开始
    public int start;
    public String currentRefreshCount;
    //只在在线刷新时设置
    public String macAddress;
    //1:WIFI；2:其他
    public String macType;

    public Map<String, String> toMap() {
        Map<String, String> param = new HashMap<>();
        for (Map.Entry<String, Object> field : getBaseMap().entrySet()) {
            param.put(field.getKey(), (String) field.getValue());
        }
        param.put("count", String.valueOf(count));
        param.put("start", String.valueOf(start));
        param.put("currentRefreshCount", currentRefreshCount);
        param.put("macAddress", macAddress);
        param.put("macType", macType);
        return param;
    }
}
