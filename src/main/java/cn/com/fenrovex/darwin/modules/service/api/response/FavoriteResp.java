/*
 * Binds the shared response envelope's results to a FavoriteResult payload.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.result.FavoriteResult;

public class FavoriteResp extends BaseResp<FavoriteResult> {
}
