/*
 * A stand-in for the WeChat SDK's response base class (com.tencent.mm.sdk), which can't be had here.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    public abstract int getType();
}
