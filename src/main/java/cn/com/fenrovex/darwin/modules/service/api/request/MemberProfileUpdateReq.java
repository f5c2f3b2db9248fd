/*
 * Builds the profile-update parameter map: the base session fields plus avatar URL, nickname,
 * description, sex, birthday, area code and email.
 */
package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

/**
 * 请求参数 - 修改个人信息
 */
public class MemberProfileUpdateReq extends BaseReq {
    //头像url
    public String photoUrl;

    //昵称
    public String nickName;
    //自我介绍
    public String description;
    //性别：M：男 F：女
    public String sex;
    //生日
    public String birthday;
    //地区
    public String areaCd;
    //邮箱
    public String email;


    public Map<String, Object> toMap() {
        Map<String, Object> param = getBaseMap();
        // Every profile field is put even when null, so the map always carries all seven profile
        // keys.
        param.put("photoUrl", photoUrl);

        param.put("nickName", nickName);
        param.put("description", description);

        param.put("sex", sex);
        param.put("birthday", birthday);

        param.put("areaCd", areaCd);
        param.put("email", email);

        // The ticket pair is written only for a non-empty ticket, matching the base map's rule.
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        return param;
    }

}
