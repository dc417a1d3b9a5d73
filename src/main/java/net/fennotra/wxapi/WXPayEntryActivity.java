/*
 * Receives the payment result that the WeChat SDK delivers to this activity and passes its error
 * code on to the lesson detail screen.
 */
package net.fennotra.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.fennotra.activities.LessonDetailActivity;

/**
 * 微信支付的回调Activity，收到支付结果后带上错误码跳转回课程详情页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    // 用于处理微信传回的Intent
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the incoming intent and calls back onReq or onResp on this activity.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Intent intent = new Intent(this, LessonDetailActivity.class);
        // CLEAR_TOP clears any activities above an existing LessonDetailActivity in the task
        // instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The SDK's errCode is passed unchanged under the "errorCode" extra.
        intent.putExtra("errorCode", baseResp.errCode);
        startActivity(intent);
        // finish closes this activity so it does not stay in the back stack under the detail
        // screen.
        finish();
    }

}
