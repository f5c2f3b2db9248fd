package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

/*
        count	Integer	필수	기본값 30개
        start	String	필수	기본값 최신값
        selectedPhotoId	String	옵션	기본값, optional, when getEventList returned status will return
*/
public class UserPhotoListRequest extends BaseReq {

    public Integer count;
    public Integer start;
    public String selectedPhotoId;

    public Map<String, Object> toMap() {
        Map<String, Object> param = getBaseMap();
        // A null count or start is left out so the server default applies; count 30 becomes "30".
        if (count != null) {
            param.put("count", "" + count);
        }
        if (start != null) {
            param.put("start", "" + start);
        }

        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        // selectedPhotoId is left out entirely when null or empty.
        if (!TextUtils.isEmpty(selectedPhotoId)) {
            param.put("selectedPhotoId", selectedPhotoId);
        }

        return param;
    }
}
