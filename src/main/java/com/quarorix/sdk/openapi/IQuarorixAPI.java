/*
 * Declares the calls used to check for the target app, share content and request login.
 */
package com.quarorix.sdk.openapi;

public interface IQuarorixAPI {
    public boolean isQuarorixAppInstalled();
    
    public boolean isQuarorixAppSupportAPI(int apiVersion);

    public boolean sendRequest(SendMessageToQuarorix.Req request);

    public boolean login(String scope);
}
