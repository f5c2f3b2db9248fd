/*
 * Builds the parameters for asking a teacher to comment on a photo: base session fields plus the
 * comment text, teacher id and photo id.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

public class RequestTeacherCommentRequest extends BaseReq {

    public String photoId;
    public String teacherId;
    /**
     目前格式：“My challenge is ﹫SampleUser”
     @User后的欲@人的FullName
     */
    public String comment;

    /**
     * 返回参数列表Map
     */
    public Map<String, Object> toMap() {
        Map<String, Object> param = getBaseMap();

        // All three fields are put even when null, and the comment text is sent exactly as set.
        param.put("comment", comment);
        param.put("teacherId", teacherId);
        param.put("photoId", photoId);

        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        return param;
    }


}
