/*
 * Binds the shared response envelope's results to a TimelineResult payload.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.result.TimelineResult;

public class TimelineResp extends BaseResp<TimelineResult> {
}
