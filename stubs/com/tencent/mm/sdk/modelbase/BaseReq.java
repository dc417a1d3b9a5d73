/*
 * Stand-in for the WeChat SDK's request base class (com.tencent.mm.sdk.modelbase.BaseReq): the
 * type IWXAPI.sendReq takes. The WeChat sign-in and billing service is not rebuilt.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat: {@code SendAuth.Req} or {@code PayReq}.
 */
public abstract class BaseReq {
}
