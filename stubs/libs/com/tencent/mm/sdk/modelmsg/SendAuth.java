/*
 * A stand-in for the WeChat SDK's sign-in messages (com.tencent.mm.sdk.modelmsg), which can't be had here.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;

public class SendAuth {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /** The one-time code the app's server exchanges for the WeChat user. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
