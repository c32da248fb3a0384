/*
 * A stand-in for the WeChat SDK's request base class (com.tencent.mm.sdk), which can't be had here.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    /** What kind of request this is (the WeChat app answers it with a response of the same kind). */
    public abstract int getType();
}
