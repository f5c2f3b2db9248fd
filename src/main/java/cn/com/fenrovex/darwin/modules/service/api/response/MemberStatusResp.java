/*
 * Binds the shared response envelope's results to a MemberStatusResult payload.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.result.MemberStatusResult;

public class MemberStatusResp extends BaseResp<MemberStatusResult> {
}
