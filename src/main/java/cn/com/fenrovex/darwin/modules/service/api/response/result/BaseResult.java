/*
 * Base response whose isSuccess is true only when resultCd is exactly the string "0"; a null code
 * gives false.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

public class BaseResult {
    public String resultCd;

    public boolean isSuccess() {
        return "0".equals(resultCd);
    }
}
