/*
 * Builds the delete-comment parameters: base session fields plus the photo id and the sequence
 * number of the comment to remove.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

/**
 * 請求參數 - 刪除留言
 */
public class PhotoCommentDelReq extends BaseReq {
    //照片ID
    public String photoId;
    //留言编号
    public String seqNo;


    public Map<String, Object> toMap() {
        Map<String, Object> param = super.getBaseMap();
        param.put("photoId", photoId);

        param.put("seqNo", seqNo);
        // Ticket and sessionId go in together only for a non-empty ticket.
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        return param;
    }

}
