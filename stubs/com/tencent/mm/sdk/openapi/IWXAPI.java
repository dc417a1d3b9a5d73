/*
 * Stand-in for the WeChat SDK's API interface (com.tencent.mm.sdk.openapi.IWXAPI). The WeChat
 * sign-in and billing service is not rebuilt; see WXAPIFactory for how requests are answered.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's link to WeChat, made by {@link WXAPIFactory#createWXAPI}.
 */
public interface IWXAPI {

    /**
     * @return true
     */
    boolean registerApp(String appId);

    /**
     * Sends the request; the answer comes back as an Intent to the app's wxapi activity.
     *
     * @return true if the request is a SendAuth.Req or a PayReq
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads an answer sent by {@link #sendReq} from the Intent and gives it to
     * {@code handler.onResp}.
     *
     * @return false if the Intent carries no answer
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
