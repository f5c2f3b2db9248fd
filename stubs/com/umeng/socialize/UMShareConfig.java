// Stand-in for Umeng Share's options (com.umeng.socialize.UMShareConfig).
package com.umeng.socialize;

public class UMShareConfig {
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
