/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory) and the WeChat
 * app it talks to. Sign-in and billing are not rebuilt: sign-in is answered denied and payment
 * unpaid, unless a test calls answerNextAuth.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Makes the app's {@link IWXAPI}. Its {@code sendReq} answers at once, the way the WeChat app
 * would after the user acted: it starts {@code <package>.wxapi.WXEntryActivity} for a sign-in or
 * {@code <package>.wxapi.WXPayEntryActivity} for a payment, with the answer in the Intent, which
 * {@code handleIntent} reads back. A sign-in is answered ERR_AUTH_DENIED with no code, a payment
 * ERR_USER_CANCEL.
 */
public class WXAPIFactory {

    private static final String EXTRA_KIND = "wechat_standin_kind";
    private static final String EXTRA_ERR_CODE = "wechat_standin_err_code";
    private static final String EXTRA_CODE = "wechat_standin_code";
    private static final String EXTRA_STATE = "wechat_standin_state";

    private static Integer nextAuthErrCode;
    private static String nextAuthCode;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * appId and checkSignature are ignored here; the SDK uses checkSignature to check the WeChat
     * app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInAPI(context);
    }

    /**
     * For tests only, no app code calls it: the next sign-in request is answered with this error
     * code and code (state still echoes the request's); the one after it is denied again.
     */
    public static synchronized void answerNextAuth(int errCode, String code) {
        nextAuthErrCode = errCode;
        nextAuthCode = code;
    }

    private static class StandInAPI implements IWXAPI {

        private final Context context;

        StandInAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            if (req instanceof SendAuth.Req) {
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_KIND, "auth");
                synchronized (WXAPIFactory.class) {
                    intent.putExtra(EXTRA_ERR_CODE, nextAuthErrCode == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : nextAuthErrCode);
                    intent.putExtra(EXTRA_CODE, nextAuthCode);
                    nextAuthErrCode = null;
                    nextAuthCode = null;
                }
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_KIND, "pay");
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                // Other requests, such as sharing, get false here; the SDK sends them to WeChat.
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String kind = intent.getStringExtra(EXTRA_KIND);
            if (kind == null) {
                return false;
            }
            BaseResp resp;
            if (kind.equals("auth")) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                authResp.state = intent.getStringExtra(EXTRA_STATE);
                resp = authResp;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
