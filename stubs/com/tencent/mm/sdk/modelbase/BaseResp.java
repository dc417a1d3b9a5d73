/*
 * Stand-in for the WeChat SDK's response base class (com.tencent.mm.sdk.modelbase.BaseResp) and
 * its error codes. The WeChat sign-in and billing service is not rebuilt.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer, handed to {@code IWXAPIEventHandler.onResp}. A pay answer is a plain BaseResp;
 * a sign-in answer is a {@code SendAuth.Resp}.
 */
public class BaseResp {

    /**
     * Values of {@link #errCode}.
     */
    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        /**
         * The SDK also defines ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT; this stub doesn't.
         */
        public static final int ERR_AUTH_DENIED = -4;
    }

    /** One of {@link ErrCode}'s values. */
    public int errCode;
}
