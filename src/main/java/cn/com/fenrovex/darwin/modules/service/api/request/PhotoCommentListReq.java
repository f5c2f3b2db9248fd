/*
 * Builds the paged comment-list parameters for one photo from the base session map.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

/**
 * 請求參數 - 留言列表
 */
public class PhotoCommentListReq extends BaseReq {
    //照片ID
    public String photoId;
    //获取起始点
    public String start;
    //获取的个数
    public Integer count;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.getBaseMap();
        param.put("photoId", photoId);

        param.put("start", start);
        // count is a boxed Integer, so an unset count is put as null rather than 0, while start
        // stays a string.
        param.put("count", count);

        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        return param;
    }

}
