/*
 * Profile response with user status; areaResult is transient, so Java serialization skips it.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.UserStatusBean;

public class MemberProfileResult extends BaseResult {
    public UserStatusBean userStatus;
    public transient AreaResult areaResult;
}
