/*
 * Response whose result code, like count, stage id and challenge status are all ints.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

public class FavoriteResult {
    public int resultCd;
    public int likes;
    public int userStageId;
    public int challengeStatus;
}
