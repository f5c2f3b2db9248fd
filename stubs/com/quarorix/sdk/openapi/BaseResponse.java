// Stand-in for the missing response base of the Quarorix SDK (com.quarorix.sdk.openapi.BaseResponse).
package com.quarorix.sdk.openapi;

public abstract class BaseResponse {
}
