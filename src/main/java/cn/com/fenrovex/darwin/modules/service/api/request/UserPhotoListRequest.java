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
        // Concatenation turns a null count or start into the text "null"; count 30 becomes "30".
        param.put("count", "" + count);
        param.put("start", "" + start);

        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        // selectedPhotoId is left out entirely when null or empty, unlike the other keys.
        if (!TextUtils.isEmpty(selectedPhotoId)) {
            param.put("selectedPhotoId", selectedPhotoId);
        }

        return param;
    }
}
