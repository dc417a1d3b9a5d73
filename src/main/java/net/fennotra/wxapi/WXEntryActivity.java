/*
 * Receives the WeChat SDK's callback intent, copies the response into static fields of
 * WXPayConfig, and closes at once, leaving the login screen to read those fields.
 */
package net.fennotra.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.fennotra.configs.WXPayConfig;

/**
 * 微信登录的回调Activity，把结果存进WXPayConfig后关闭，登录页在onResume里读取
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // 用于处理微信传回的Intent
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        // handleIntent parses the intent and calls onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // LoginActivity switches on errorCode and, for ERR_OK, sends code and state to the server.
        WXPayConfig.errorCode = baseResp.errCode;
        // Only auth responses carry code and state; other response types update errorCode alone
        // and leave the last code and state in place.
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            WXPayConfig.code = authResp.code;
            WXPayConfig.state = authResp.state;
        }
        finish();
    }

}
