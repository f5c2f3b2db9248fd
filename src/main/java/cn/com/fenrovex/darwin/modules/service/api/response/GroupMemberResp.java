/*
 * Binds the shared response envelope's results to a GroupMemberResult payload.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.result.GroupMemberResult;

public class GroupMemberResp extends BaseResp<GroupMemberResult> {
}
