/*
 * Stand-in for the WeChat SDK's callback interface (com.tencent.mm.sdk.openapi.IWXAPIEventHandler),
 * implemented by the app's wxapi activities. The WeChat service is not rebuilt.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what {@link IWXAPI#handleIntent} reads from the Intent.
 */
public interface IWXAPIEventHandler {

    /**
     * This stub's handleIntent never calls it.
     */
    void onReq(BaseReq baseReq);

    void onResp(BaseResp baseResp);
}
