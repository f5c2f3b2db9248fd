/*
 * Builds the parameters for posting a comment on a photo, optionally addressed to a user and to an
 * earlier comment by its sequence number.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

/**
 * 請求參數 - 新增留言
 */
public class PhotoCommentAddReq extends BaseReq {
    //照片ID
    public String photoId;
    //被At的user ID
    public String atUserId;
    //被At的留言编号
    public String atCommentSeq;
    //留言内容
    public String comment;


    public Map<String, Object> toMap() {
        Map<String, Object> param = super.getBaseMap();
        param.put("photoId", photoId);

        // atUserId and atCommentSeq are put even when null, so a plain comment still carries both
        // keys.
        param.put("atUserId", atUserId);
        param.put("atCommentSeq", atCommentSeq);

        param.put("comment", comment);

        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        return param;
    }
}
