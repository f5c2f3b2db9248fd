/*
 * Binds the shared response envelope's results to an UnReadCountResult payload.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.result.UnReadCountResult;

public class UnReadCountResp extends BaseResp<UnReadCountResult> {
}
