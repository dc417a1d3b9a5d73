/*
 * Signs the user in with a phone number and password, or through WeChat authorisation, and on
 * success stores the access token and opens IndexActivity. On creation it asks the server for
 * WeChat login parameters. Their reply fills the scope and state of the auth request, and the
 * WeChat button sends that request only once they have arrived. WeChat's result is read from
 * static fields in WXPayConfig when this screen resumes, and a success code starts a second server
 * call that trades the code for a token. Each server call reports to its own handler, with what 2
 * carrying a JSON body and what 1 marking a failure.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.domains.LoginInfo;
import net.fennotra.request.LoginInfoRequest;
import net.fennotra.request.TokenRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

/**
 * 用户登陆界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_register;
    private TextView forgetPwd;
    private Button btn_login;
    private EditText et_tel_num, et_pwd;
    /**
     * Trimmed input, read again on every login button press before checkTelAndPwd runs.
     */
    private String str_tel_num, str_pwd;
    /**
     * A new popup is made on every WeChat button press, and requestlogin closes the one made last.
     */
    private PopupWindow waitingFlower;
    /**
     * Server-issued WeChat login parameters. They stay null until WXEntryHandler gets a reply with
     * data.
     */
    private LoginInfo loginInfo;
    private LoginInfoRequest loginInfoRequest;
    private TokenRequest tokenRequest;
    /**
     * The single auth request sent to WeChat; WXEntryHandler fills its scope and state from the
     * server reply.
     */
    private SendAuth.Req req;
    private Gson gson;
    private IWXAPI wxApi;
    private ImageView wechatLogin;
    private InnerHandler mHandler;
    private WXEntryHandler wxEntryHandler;
    private WXLoginHandler wxLoginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        initView();
        // initData creates gson and req, which the reply handlers use, so it runs before any
        // request is sent.
        initData();
        initHandler();
        // wxEntryHandler must already exist here, so initHandler has to run before this call.
        getLoginInfo();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from WeChat authorisation. It closes the
        // waiting popup and acts once on the error code stored in WXPayConfig.
        requestlogin();
    }

    private void requestlogin() {
        if (waitingFlower != null) {
            waitingFlower.dismiss();
        }
        // The stored code is reset as it is read, so a later resume does not act on it again.
        // Codes other than the three listed are ignored, so only the popup is closed.
        int errorCode = WXPayConfig.errorCode;
        WXPayConfig.errorCode = -1;
        switch (errorCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(LoginActivity.this, "\u60a8\u5df2\u62d2\u7edd\u6388\u6743", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(LoginActivity.this, "\u60a8\u5df2\u53d6\u6d88\u6388\u6743", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                getAccessToken();
                break;
        }
    }

    /**
     * Trades the authorisation code and state that WeChat returned for a token; WXLoginHandler
     * receives the reply.
     */
    private void getAccessToken() {
        String url = "/userCenter/thirdPartLogin.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(wxLoginHandler, url);
        HashMap<String, String> params = new HashMap<>();
        params.put("loginTool", "webchat");
        // The error code is sent as 0, which matches the ERR_OK case in requestlogin, the only
        // caller.
        params.put("ErrCode", "0");
        params.put("code", WXPayConfig.code);
        params.put("state", WXPayConfig.state);
        baseHttpUtil.postJson(params);
    }

    private void initHandler() {
        mHandler = new InnerHandler();
        wxEntryHandler = new WXEntryHandler();
        wxLoginHandler = new WXLoginHandler();
    }

    private void initData() {
        gson = new Gson();
        // The app is registered with the WeChat API here, once, before any sendReq can run.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        req = new SendAuth.Req();
    }


    private void setListener() {
        tv_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
    }

    private void initView() {
        tv_register = (TextView) findViewById(R.id.tv_register);
        btn_login = (Button) findViewById(R.id.btn_login);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_tel_num = (EditText) findViewById(R.id.et_tel_num);
        wechatLogin = (ImageView) findViewById(R.id.iv_wechat);
        forgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                str_tel_num = et_tel_num.getText().toString().trim();
                str_pwd = et_pwd.getText().toString().trim();

                // Nothing is sent unless checkTelAndPwd passes; the reply goes to InnerHandler.
                if (checkTelAndPwd()) {
                    String url = "oauth/token";
                    // 登录
                    BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
                    Map<String, String> params = new HashMap<>();
                    // These are password-grant parameters: the trimmed phone number goes in as the
                    // username and the trimmed password as the password.
                    params.put("client_id", "unity-client");
                    params.put("client_secret", "YOUR_CLIENT_SECRET");
                    params.put("grant_type", "password");
                    params.put("scope", "read");
                    params.put("username", str_tel_num);
                    params.put("password", str_pwd);
                    baseHttpUtil.postJson(params);
                }
                break;
            case R.id.tv_forget_pwd:
                Intent forgetIntent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(forgetIntent);
                break;
            case R.id.iv_wechat:
                // The waiting popup is shown before the request is tried; it is closed only in
                // requestlogin, when this screen resumes.
                showWaitingFlower();
                callWXLogin(loginInfo);
                break;
        }
    }

    private void showWaitingFlower() {
        waitingFlower = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_login_waitting_follow_layout, null);
        waitingFlower.setContentView(contentView);
        waitingFlower.setWidth(ViewGroup.MarginLayoutParams.MATCH_PARENT);
        waitingFlower.setHeight(ViewGroup.MarginLayoutParams.MATCH_PARENT);
        // A focusable popup receives touch and key input while the WeChat request is pending.
        waitingFlower.setFocusable(true);
        waitingFlower.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView flower = (ImageView) contentView.findViewById(R.id.flower);
        // One turn about the image's centre every 700 ms, repeated 1000 times, which is about 700
        // seconds of spinning at most.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(1000);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        flower.setAnimation(rotateAnimation);
        // btn_login is only the anchor that supplies the window; the popup is centred on the
        // screen.
        waitingFlower.showAtLocation(btn_login, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取登录随机数和随机代码
     */
    private void getLoginInfo() {
        String url = "/userCenter/thirdPartLoginMsg.action";
        BaseHttpUtil getInfoHttpUtils = new BaseHttpUtil(wxEntryHandler, url);
        HashMap<String, String> params = new HashMap<String, String>();
        // This is the same loginTool value that getAccessToken later sends.
        params.put("loginTool", "webchat");
        getInfoHttpUtils.postJson(params);
    }

    /**
     * 调用微信登录接口
     */
    private void callWXLogin(LoginInfo loginInfo) {
        // Without the server parameters, req would have no scope or state, so until they arrive
        // the press sends nothing.
        if (loginInfo == null) {
            return;
        } else {
            wxApi.sendReq(req);
        }
    }

    /**
     * 判断手机号以及密码
     */
    private boolean checkTelAndPwd() {
        // The checks run in order and stop at the first failure, each with its own toast. A
        // 10-digit number fails on length before the password is checked. A password must be 6 to
        // 32 characters after trimming.
        if (str_tel_num.equals("")) {
            Toast.makeText(LoginActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\uff01", Toast.LENGTH_SHORT).show();
        } else if (str_tel_num.length() != 11) {
            Toast.makeText(LoginActivity.this, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff01", Toast.LENGTH_SHORT).show();
        } else if (str_pwd.equals("")) {
            Toast.makeText(LoginActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801\uff01", Toast.LENGTH_SHORT).show();
        } else if (str_pwd.length() < 6 || str_pwd.length() > 32) {
            Toast.makeText(LoginActivity.this, "\u5bc6\u7801\u4e3a6-32\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles the reply to getAccessToken: it sorts the result into a refused sign-in, a phone
     * number still to be set, or success.
     */
    class WXLoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                String json = (String) msg.obj;
                // The parsed reply is kept in the field, and its success flag decides which branch
                // runs.
                tokenRequest = gson.fromJson(json, TokenRequest.class);
                // A refused sign-in shows the server's message and stays here. The phone setup
                // screen gets the same state value. This activity is not finished, so it stays on
                // the back stack.
                if (!tokenRequest.getSuccess()) {
                    Toast.makeText(LoginActivity.this, tokenRequest.getData(), Toast.LENGTH_SHORT).show();
                } else if (tokenRequest.getNeedSetPhone()) {
                    Intent intent = new Intent(LoginActivity.this, SettingPhoneNumberActivity.class);
                    intent.putExtra("state", WXPayConfig.state);
                    startActivity(intent);
                } else {
                    // 跳转到主页面
                    Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                    // The token is saved before IndexActivity starts, because that activity's
                    // onCreate reads it for its token check.
                    SPUtils.setToken(tokenRequest.getAccess_token());
                    startActivity(intent);
                    finish();
                }
            }
            if (msg.what == 1) {
                Toast.makeText(LoginActivity.this, "\u7f51\u7edc\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the reply to getLoginInfo, which holds the server-issued scope and state for the
     * WeChat request.
     */
    class WXEntryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                loginInfoRequest = gson.fromJson(json, LoginInfoRequest.class);
                // loginInfo being non-null is what later allows callWXLogin to send the request;
                // an error reply has no data and leaves it null.
                loginInfo = loginInfoRequest.getData();
                if (loginInfo != null) {
                    req.scope = loginInfo.getScope();
                    req.state = loginInfo.getState();
                }
            }
            if (msg.what == 1) {
                Toast.makeText(LoginActivity.this, "\u7f51\u7edc\u9519\u8bef", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the password-login reply. Success is judged only by a non-empty access token in the
     * body, not by any success flag.
     */
    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(LoginActivity.this, "\u7f51\u7edc\u9519\u8bef\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String json = (String) msg.obj;
                    TokenRequest request = gson.fromJson(json, TokenRequest.class);
                    // Both null and an empty token count as a failed login and get the
                    // wrong-credentials toast.
                    if (request.getAccess_token() != null && !request.getAccess_token().isEmpty()) {
                        Toast.makeText(LoginActivity.this, "\u767b\u5f55\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                        // 跳转到主页面
                        Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                        SPUtils.setToken(request.getAccess_token());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
