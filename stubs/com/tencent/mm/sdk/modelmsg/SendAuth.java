/*
 * Stand-in for the WeChat SDK's sign-in request and answer (com.tencent.mm.sdk.modelmsg.SendAuth).
 * The WeChat sign-in service is not rebuilt.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat sign-in.
 */
public final class SendAuth {

    private SendAuth() {
    }

    /**
     * Asks the user to let the app sign in with WeChat.
     */
    public static class Req extends BaseReq {
        public String scope;
        /** Given back unchanged in {@link Resp#state}. */
        public String state;
    }

    /**
     * The answer: with ERR_OK, {@link #code} is the code the app's server exchanges for the user.
     */
    public static class Resp extends BaseResp {
        public String code;
        /**
         * The SDK's Resp also carries url, lang and country; not here.
         */
        public String state;
    }
}
