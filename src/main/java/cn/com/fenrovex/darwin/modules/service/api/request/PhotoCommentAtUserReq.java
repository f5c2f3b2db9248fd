/*
 * Builds the paging and photo parameters for the @-mention list on a comment page.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

/**
 * 請求參數 - 評論頁面@列表請求詳細數據
 */
public class PhotoCommentAtUserReq extends BaseReq {

    //获取个数
    public String count;
    //获取的起始点
    public String start;
    //登录时的队员ID
    public String userName;
    //选中的照片ID
    public String photoId;


    public Map<String, Object> toMap() {
        Map<String, Object> param = super.getBaseMap();
        // count and start are strings here, so callers convert numbers themselves; a null value is
        // still put under its key.
        param.put("count", count);

        param.put("start", start);
        param.put("userName", userName);

        param.put("photoId", photoId);

        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        return param;
    }


}
