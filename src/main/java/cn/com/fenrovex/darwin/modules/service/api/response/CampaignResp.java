/*
 * Binds the shared response envelope's results to a CampaignResult payload.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.result.CampaignResult;

public class CampaignResp extends BaseResp<CampaignResult> {
}
