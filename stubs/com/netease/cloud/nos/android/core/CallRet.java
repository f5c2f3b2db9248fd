// Stand-in for NetEase NOS for Android's upload result (com.netease.cloud.nos.android.core.CallRet).
// The callers read nothing from it.
package com.netease.cloud.nos.android.core;

public class CallRet {
}
