/*
 * Resets an account password by phone: the user requests an SMS code, then submits the number, the
 * code and a new password twice. getCode checks the number, starts a 60-second countdown that
 * locks the code button, and posts the number; GetCodeHandler shows the server's message and
 * unlocks the button on failure. commit validates every field, checks that both passwords match,
 * shows a spinning waiting popup and posts the new password; CommitHandler dismisses the popup and
 * on success opens LoginActivity. Both handlers read msg.what 1 as a network error and 2 as a JSON
 * reply parsed into CommonRequest.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.request.CommonRequest;
import net.fennotra.utils.BaseHttpUtil;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private EditText telephone;
    private EditText code;
    private EditText password;
    private EditText passwordAgain;
    private Button commit;
    private Button getCode;

    private Gson gson;
    /**
     * Separate handlers route the code reply and the commit reply to different logic; both are
     * created on the main thread in onCreate, so their callbacks can update views.
     */
    private GetCodeHandler getCodeHandler;
    private CommitHandler commitHandler;

    /**
     * Kept so GetCodeHandler can cancel it when sending the code fails and onDestroy can stop it;
     * null until the first code request.
     */
    private CountDownTimer countDownTimer;
    /**
     * Replaced by each showWaitingFlower call; CommitHandler dismisses whichever instance is
     * stored here.
     */
    private PopupWindow waitingFlower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_layout);

        initViews();
        initData();
        setListener();
    }

    private void initData() {
        gson = new Gson();
        getCodeHandler = new GetCodeHandler();
        commitHandler = new CommitHandler();

    }

    private void setListener() {
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        getCode.setOnClickListener(this);
    }

    private void initViews() {
        back = ((ImageView) findViewById(R.id.iv_back));
        telephone = ((EditText) findViewById(R.id.et_tel_num));
        code = ((EditText) findViewById(R.id.et_code));
        password = ((EditText) findViewById(R.id.et_pwd));
        passwordAgain = ((EditText) findViewById(R.id.et_pwd_again));
        commit = ((Button) findViewById(R.id.btn_commit));
        getCode = ((Button) findViewById(R.id.btn_get_code));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon and the system back key both set the shared WXPayConfig.errorCode
                // to -1 before leaving.
                WXPayConfig.errorCode = -1;
                finish();
                break;
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_commit:
                commit();
                break;
            default:
                break;
        }
    }

    private void commit() {
        // All four fields must pass checkInputAvailable, which toasts the first failing rule,
        // before the two passwords are compared.
        if (checkInputAvailable(telephone.getText().toString(), code.getText().toString(), password.getText().toString(), passwordAgain.getText().toString())) {
            if ((passwordAgain.getText().toString().equals(password.getText().toString()))) {
                // The waiting popup is shown before the request, and each reply path in
                // CommitHandler dismisses it.
                showWaitingFlower();
                commitPassword();
            } else {
                Toast.makeText(this, "确认密码不一致", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void commitPassword() {
        // Sends the new password, the SMS code and the phone number as postJson params; the reply
        // reaches CommitHandler.
        String url = "/userCenter/phoneChangePass.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(commitHandler, url);
        HashMap<String, String> params = new HashMap<>();
        params.put("newPass", password.getText().toString());
        params.put("phoneCode", code.getText().toString());
        params.put("phoneNo", telephone.getText().toString());

        baseHttpUtil.postJson(params);
    }

    /**
     * Checks the fields in order and reports only the first failure: phone exactly 11 characters,
     * code exactly 6, each password 6 to 32 characters. For example, an 11-character phone with a
     * 5-character code fails at the code length and shows the six-digit toast; the later fields
     * are not checked.
     */
    private boolean checkInputAvailable(String phoneNum, String code, String password, String passwordAgain) {
        boolean availble = false;
        if (!phoneNum.equals("") && null != phoneNum) {
            if (phoneNum.length() == 11) {
                if (!code.equals("") && null != code) {
                    if (code.length() == 6) {
                        if (!password.equals("") && null != password) {
                            if (password.length() >= 6 && password.length() <= 32) {
                                if (!passwordAgain.equals("") && null != passwordAgain) {
                                    if (passwordAgain.length() >= 6 && passwordAgain.length() <= 32) {
                                        availble = true;
                                    } else {
                                        Toast.makeText(this, "密码为6-32位字母或数字！", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "密码为6-32位字母或数字！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "验证码为6位！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
        }
        return availble;
    }

    private void getCode() {
        String phoneNum = telephone.getText().toString();
        if (checkPhoneNumber(phoneNum)) {
            // The countdown starts before the request so the button locks at once; if the request
            // fails, GetCodeHandler cancels it and restores the label.
            startCountDown();
            //发送网络请求，请求验证码
            String url = "/userCenter/chagePassSendPCode.action";
            BaseHttpUtil baseHttpUtil = new BaseHttpUtil(getCodeHandler, url);
            Map<String, String> map = new HashMap<>();
            map.put("phoneNo", phoneNum);
            baseHttpUtil.postJson(map);
        }
    }

    private void startCountDown() {
        getCode.setClickable(false);
        // 60 000 ms in total with 1 000 ms ticks; onTick shows whole seconds left by integer
        // division, e.g. 42 300 ms left reads 42秒.
        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            //间隔是 1s
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText(millisUntilFinished / 1000 + "秒");
            }

            //倒计时完成时调用
            @Override
            public void onFinish() {
                getCode.setClickable(true);
                getCode.setText("获取验证码");
            }
        }.start();
    }

    /**
     * Same phone rule as checkInputAvailable: non-empty and exactly 11 characters, with a toast
     * naming the rule that failed.
     */
    private boolean checkPhoneNumber(String phone_num) {
        boolean available = false;

        if (phone_num.equals("")) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
        } else {
            if (phone_num.length() == 11) {
                available = true;
            } else {
                Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
            }
        }
        return available;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        WXPayConfig.errorCode = -1;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so onTick and onFinish no longer update the button after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    class GetCodeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // countDownTimer is non-null here because getCode always calls startCountDown
                // before posting to this handler.
                case 1:
                    Toast.makeText(ForgetPasswordActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    countDownTimer.cancel();
                    getCode.setClickable(true);
                    getCode.setText("获取验证码");
                    break;
                case 2:
                    String result = ((String) msg.obj);
                    CommonRequest codeRequest = gson.fromJson(result, CommonRequest.class);
                    // Success and failure both toast the server's data text; only failure stops
                    // the countdown, so the user can ask again at once.
                    if (codeRequest.getSuccess()) {
                        Toast.makeText(ForgetPasswordActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                    } else {
                        //验证码获取失败
                        Toast.makeText(ForgetPasswordActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                        countDownTimer.cancel();
                        getCode.setClickable(true);
                        getCode.setText("获取验证码");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class CommitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The popup is dismissed on every reply path, network errors included, so the
                    // focusable full-screen overlay never stays over the screen after a reply.
                    waitingFlower.dismiss();
                    Toast.makeText(ForgetPasswordActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String result = ((String) msg.obj);
                    CommonRequest codeRequest = gson.fromJson(result, CommonRequest.class);
                    // On success it goes to login and finishes this screen.
                    if (codeRequest.getSuccess()) {
                        waitingFlower.dismiss();
                        Toast.makeText(ForgetPasswordActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        waitingFlower.dismiss();
                        Toast.makeText(ForgetPasswordActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a full-screen, focusable popup with a transparent background, centred in the code
     * field's window. Its flower image spins about its own centre from 0 to 359 degrees every 700
     * ms at constant speed, repeated 1000 times, roughly 700 seconds in all.
     */
    private void showWaitingFlower() {
        waitingFlower = new PopupWindow(this);
        View view = LayoutInflater.from(ForgetPasswordActivity.this).inflate(R.layout.pop_login_waitting_follow_layout, null);
        waitingFlower.setContentView(view);
        waitingFlower.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        waitingFlower.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        waitingFlower.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        waitingFlower.setBackgroundDrawable(dw);
        ImageView flower = ((ImageView) view.findViewById(R.id.flower));
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(1000);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        flower.setAnimation(rotateAnimation);
        waitingFlower.showAtLocation(code, Gravity.CENTER, 0, 0);
    }

}
