/*
 * Binds the shared response envelope's results to a GroupJoinMemberResult payload.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.result.GroupJoinMemberResult;

public class GroupJoinMemberResp extends BaseResp<GroupJoinMemberResult> {
}
