/*
 * Binds the shared response envelope's results to a ChallengeResult payload.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.result.ChallengeResult;

public class ChallengeResp extends BaseResp<ChallengeResult> {
}
