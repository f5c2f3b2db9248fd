// Stand-in for the missing response of the Quarorix SDK (com.quarorix.sdk.openapi.Response): the
// sign-in code on success, the error code and description on failure.
package com.quarorix.sdk.openapi;

public class Response extends BaseResponse {
    private String code;
    private int errorCode;
    private String errorDescription;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
