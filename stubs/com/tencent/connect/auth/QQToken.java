// Stand-in for the QQ Open SDK's token (com.tencent.connect.auth.QQToken).
package com.tencent.connect.auth;

public class QQToken {
}
