/*
 * Binds a phone number to a third-party login, which is identified by the "state" string passed in
 * the launching intent. Tapping the code button checks the number, starts a 60-second countdown on
 * that button and posts a send-code request; CodeHandler then shows the server reply and, on
 * failure, stops the countdown. Tapping OK checks both fields, shows a spinning popup and posts
 * the bind request. BindPhoneHandler parses the reply into TokenRequest; on success it stores the
 * token and phone number through SPUtils, opens IndexActivity and finishes. Leaving through back
 * sets WXPayConfig.errorCode to -1.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;

import net.fennotra.R;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.request.CommonRequest;
import net.fennotra.request.TokenRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

/**
 * 描述：获取手机号码
 */

public class SettingPhoneNumberActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText phoneNum;
    private EditText code;
    private Button btnCode;
    private Button btnOk;
    private ImageView back;

    /**
     * Created by startCountDown, so it stays null until the first code request; it is cancelled by
     * CodeHandler on failure and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Both handlers are given to BaseHttpUtil, which delivers replies as Messages: what 1 is
     * handled as a network error, and what 2 carries the JSON body as a String in obj.
     */
    private CodeHandler mHandler;
    private BindPhoneHandler bindPhoneHandler;
    private Gson gson;
    /**
     * Copied from the intent extra and sent with both requests; it is null when the extra is
     * absent.
     */
    private String state;
    private TokenRequest tokenRequest;
    /**
     * Rebuilt on every showWaitingFlower call; only BindPhoneHandler dismisses it.
     */
    private PopupWindow waitingFlower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seeting_phone_number_layout);
        // initView must run before setListener, because the listeners are attached to the views it
        // looks up; gson and the handlers are ready before any click can send a request.
        initView();
        initData();
        initGson();
        initHandler();
        setListener();
    }

    private void initGson() {
        gson = new Gson();
    }

    /**
     * 获取传递过来的state
     */
    private void initData() {
        state = getIntent().getStringExtra("state");
    }

    private void setListener() {
        btnOk.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void initHandler() {
        mHandler = new CodeHandler();
        bindPhoneHandler = new BindPhoneHandler();
    }

    private void initView() {
        phoneNum = (EditText) findViewById(R.id.et_phone);
        code = (EditText) findViewById(R.id.et_code);
        btnCode = (Button) findViewById(R.id.btn_code);
        btnOk = (Button) findViewById(R.id.btn_ok);
        back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // -1 is recorded whenever the user leaves without binding; onBackPressed does the
                // same.
                WXPayConfig.errorCode = -1;
                finish();
                break;
            case R.id.btn_code://获取验证码
                boolean result = checkPhoneNumber(phoneNum.getText().toString());
                if (result) {
                    // The countdown starts before the request so the button is disabled at once;
                    // CodeHandler undoes this if the request fails.
                    startCountDown();//开始倒计时
                    requestCode(phoneNum.getText().toString());//请求验证码
                }
                break;
            case R.id.btn_ok://登陆
                if (checkPhoneNumber(phoneNum.getText().toString()) && checkCode(code.getText().toString())) {
                    // The waiting popup is shown before the request; BindPhoneHandler dismisses it
                    // on every reply.
                    showWaitingFlower();//显示菊花
                    bindPhone(phoneNum.getText().toString(), code.getText().toString(),state);//绑定手机号
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        WXPayConfig.errorCode = -1;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where no code was ever requested; cancelling stops onTick
        // from writing to the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 检验验证码是否符合规则
     */
    private boolean checkCode(String code) {
        boolean result=false;
        if (code.equals("") || code == null){
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        }else if(code.length()!=6){
            Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
        }else{
            result=true;
        }
        return result;
    }

    /**
     * 绑定手机号
     */
    private void bindPhone(String phone, String code, String state) {
        String url="/userCenter/thirdLoginSetPhone.action";
        BaseHttpUtil baseHttpUtil=new BaseHttpUtil(bindPhoneHandler,url);
        HashMap<String,String> params=new HashMap<>();
        params.put("phoneNo",phone);
        params.put("phoneCode",code);
        params.put("state",state);
        baseHttpUtil.postJson(params);
    }

    /**
     * 检验手机号码是否符合规则
     */
    private boolean checkPhoneNumber(String phone_num) {
        boolean result=false;
        if (phone_num.equals("")) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
        } else if (phone_num.length() != 11) {
            Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
        }else{
            result=true;
        }
        return result;
    }

    /**
     * 请求验证码
     */
    private void requestCode(String phone) {
        String url="/userCenter/thirdLoginSendPhone.action";
        BaseHttpUtil baseHttpUtil=new BaseHttpUtil(mHandler,url);
        HashMap<String,String> params=new HashMap<>();
        params.put("state",state);
        params.put("phoneNo",phone);
        baseHttpUtil.postJson(params);
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Making the button unclickable blocks repeat requests until onFinish or a failure reply
        // restores it.
        btnCode.setClickable(false);
        // 60000 ms in total with 1000 ms ticks; onTick truncates with integer division, so 42500
        // ms left shows "42秒".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                btnCode.setClickable(true);
                btnCode.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    /**
     * 保存令牌
     */
    private void saveAccessToken(TokenRequest request) {
        SPUtils.setToken( request.getAccess_token());
        SPUtils.setPhoneNumber(phoneNum.getText().toString());
    }

    /**
     * 显示菊花
     */
    private void showWaitingFlower() {
        waitingFlower = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_login_waitting_follow_layout, null);
        waitingFlower.setContentView(contentView);
        waitingFlower.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        waitingFlower.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes input focus ahead of the activity while it is shown.
        waitingFlower.setFocusable(true);
        waitingFlower.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView flower = (ImageView)contentView.findViewById(R.id.flower);
        // Rotates from 0 to 359 degrees around the image centre; each turn lasts 700 ms and
        // repeats 1000 times, and the linear interpolator keeps the speed constant.
        RotateAnimation  rotateAnimation = new RotateAnimation (0.0f, 359.0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation .setDuration(700);
        rotateAnimation .setRepeatCount(1000);
        LinearInterpolator  lin = new LinearInterpolator ();
        rotateAnimation .setInterpolator(lin);
        flower.setAnimation(rotateAnimation );


        // The code field only supplies a window to attach to; Gravity.CENTER with zero offsets
        // centres the popup on screen.
        waitingFlower.showAtLocation(code, Gravity.CENTER, 0, 0);
    }

    /**
     * 绑定手机返回  js请求
     */
    class BindPhoneHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==2){
                String json= (String) msg.obj;
                tokenRequest=gson.fromJson(json,TokenRequest.class);
                if (tokenRequest.getSuccess()){
                    waitingFlower.dismiss();
                    saveAccessToken(tokenRequest);
                    Intent intent=new Intent(SettingPhoneNumberActivity.this,IndexActivity.class);
                    startActivity(intent);//启动首页
                    finish();
                    Toast.makeText(SettingPhoneNumberActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();//绑定成功
                }else{
                    waitingFlower.dismiss();//取消菊花
                    Toast.makeText(SettingPhoneNumberActivity.this, tokenRequest.getData(), Toast.LENGTH_SHORT).show();//绑定失败
                }
            }
            if (msg.what==1){
                waitingFlower.dismiss();
                Toast.makeText(SettingPhoneNumberActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 获取验证码返回 js请求
     */
    class CodeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                Toast.makeText(SettingPhoneNumberActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                countDownTimer.cancel();
                btnCode.setClickable(true);
                btnCode.setText("获取验证码");
            }

            if (msg.what==2){
                String jsonString= (String) msg.obj;
                CommonRequest codeRequest=gson.fromJson(jsonString, CommonRequest.class);
                if (codeRequest.getSuccess()){
                    Toast.makeText(SettingPhoneNumberActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(SettingPhoneNumberActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                    countDownTimer.cancel();
                    btnCode.setClickable(true);
                    btnCode.setText("获取验证码");
                }
            }

        }
    }
}
