/*
 * Comment-add response whose isSuccess is true only when resultCd is exactly "0".
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

public class PhotoCommentAddResult {
   public String resultCd;

    public boolean isSuccess() {
        return "0".equals(resultCd);
    }
}
