/*
 * Registers an account by phone number in two requests: one asks the server to send a verification
 * code, and one submits the phone number, code and password. Both are posted as JSON through
 * BaseHttpUtil, and each reply goes to its own Handler subclass, which parses it with the shared
 * Gson into a CommonRequest and shows its data as a toast. The code request shares countDownTimer
 * with MyCodeHandler, which cancels it when the request fails. The register request shares the
 * waitingFlower popup with MyRegisterHandler, which dismisses it on every network failure and
 * every parsed reply.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.request.CommonRequest;
import net.fennotra.utils.BaseHttpUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_get_code;
    private Button btn_register;
    private ImageView iv_back;
    private TextView tv_login;
    private EditText et_tel_num;
    private EditText et_code;
    private CheckBox cb_agree_porotocal;
    private EditText et_pwd;
    /**
     * Created anew by each startCountDown call and null until the first code request;
     * MyCodeHandler cancels it on failure and onDestroy cancels it when the screen closes.
     */
    private CountDownTimer countDownTimer;
    private Gson gson;
    /**
     * Null until showWaitingFlower runs, which happens only just before the register request is
     * sent, so MyRegisterHandler has a popup to dismiss.
     */
    private PopupWindow waitingFlower;
    private MyCodeHandler mHandler_code;
    private MyRegisterHandler mHandler_register;
    private TextView protocol;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, because setListener calls methods on the view
        // fields that initView fills. The handlers are only used by clicks, which come after
        // onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        initView();
        setListener();
        initHandler();
    }

    /**
     * Both handlers are built here on the main thread with no Looper argument, so they run
     * handleMessage on that thread and may touch views directly.
     */
    private void initHandler() {
        gson = new Gson();
        mHandler_code = new MyCodeHandler();
        mHandler_register = new MyRegisterHandler();

    }

    /**
     * 开启60秒倒计时，倒计时期间获取验证码按钮不可点击
     */
    private void startCountDown() {
        btn_get_code.setClickable(false);
        // Each call builds a new 60000 ms timer ticking every 1000 ms, so the label counts down
        // from about 60 to 1; the old timer is only replaced, not cancelled, which is why the
        // button is made unclickable first.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 59400 ms left shows "59秒" and 999 ms left
                // shows "0秒". The last state is then set by onFinish.
                btn_get_code.setText((millisUntilFinished / 1000) + "秒");

            }

            @Override
            public void onFinish() {
                btn_get_code.setClickable(true);
                btn_get_code.setText("获取验证码");

            }
        };
        countDownTimer.start();

    }

    private void setListener() {
        btn_get_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        protocol.setOnClickListener(this);
    }

    /**
     * 初始化控件，findViewById
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_cha);
        tv_login = (TextView) findViewById(R.id.tv_login);
        et_tel_num = (EditText) findViewById(R.id.et_tel_num);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_register = (Button) findViewById(R.id.btn_register);
        cb_agree_porotocal = (CheckBox) findViewById(R.id.cb_agree_porotocal);
        protocol = (TextView) findViewById(R.id.protocol);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //获取验证码
            case R.id.btn_get_code: {
                //请求获取验证码，需要先检查手机号码是否合法
                String phone_num = et_tel_num.getText().toString();
                // checkPhoneNumber shows its own toast on bad input, so this branch only has to
                // handle a valid number.
                if (checkPhoneNumber(phone_num)) {
                    //手机号码检查无误，开启倒计时
                    startCountDown();
                    //发送请求
                    String url =  "/userCenter/regisSendPhoneCode.action";
                    BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler_code, url);
                    Map<String, String> map = new HashMap<>();
                    map.put("phoneNo",phone_num);
                    baseHttpUtil.postJson(map);
                }
                break;
            }
            //注册验证页面关闭
            case R.id.iv_cha:
                finish();
                break;
            //注册验证页面登录，也是关闭当前页面
            case R.id.tv_login:
                finish();
                break;
            //注册
            case R.id.btn_register: {
                String str_tel_number = et_tel_num.getText().toString();
                String str_code = et_code.getText().toString();
                String str_pwd = et_pwd.getText().toString();
                // The input checks come before the agreement checkbox, so an input error toast is
                // shown first even when the box is unchecked.
                if (checkInputAvailable(str_tel_number, str_code, str_pwd)) {
                    if (cb_agree_porotocal.isChecked()) {
                        //输入都检查无误，发送网络请求
                        showWaitingFlower();
                        String url = "/userCenter/phoneRegister.action";
                        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler_register, url);
                        Map<String, String> map = new HashMap<>();
                        map.put("phoneNo", str_tel_number);
                        map.put("userPass", str_pwd);
                        map.put("phoneCode", str_code);
                        baseHttpUtil.postJson(map);
                    } else {
                        Toast.makeText(RegisterActivity.this, "请同意青松课堂协议！", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }
            case R.id.protocol:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            default:
                break;

        }
    }

    /**
     * 检查输入的各种信息是否完整，合理
     *
     * @param phoneNum 输入的手机号码
     * @param code     验证码
     * @param password 输入的密码
     * @return 输入的各种信息是否完整，合理，返回true，不合理返回false，并吐司提示
     */
    private boolean checkInputAvailable(String phoneNum, String code, String password) {
        // Checks run in a fixed order and only the first failing one shows a toast. A phone number
        // of 10 characters gets the format message. An 11-character phone number with the
        // 5-character code "12345" gets the code length message. A valid phone number and code
        // with the 3-character password "abc" fails the 6-32 length rule. Only lengths are tested,
        // not the characters used.
        boolean valid = false;
        if (phoneNum.equals("") || phoneNum == null) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
        } else if (phoneNum.length() != 11) {
            Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
        } else if (code.equals("") || code == null) {
            Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
        } else if (code.length() != 6) {
            Toast.makeText(this, "验证码为6位！", Toast.LENGTH_SHORT).show();
        } else if (password.equals("") || password == null) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 32) {
            Toast.makeText(this, "密码为6-32位字母或数字！", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 请求发送验证码的回调，改变计时器状态和吐司提示
     */
    private class MyCodeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A network failure cancels the running countdown and puts the button back, so the
            // user can ask for a code again at once. startCountDown has already run before any
            // reply arrives, so the timer is set.
            if (msg.what == 1) {
                //网络错误等情况导致的请求错误
                Toast.makeText(RegisterActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                countDownTimer.cancel();
                btn_get_code.setClickable(true);
                btn_get_code.setText("获取验证码");
            } else {
                // Every what value other than 1 is read as a JSON string reply.
                String jsonString = (String) msg.obj;
                CommonRequest codeRequest = gson.fromJson(jsonString, CommonRequest.class);
                // The server's data text is shown in both branches. Only a refused request resets
                // the button, and a sent code lets the countdown run on.
                if (codeRequest.getSuccess()) {
                    //获取成功
                    Toast.makeText(RegisterActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                    countDownTimer.cancel();
                    btn_get_code.setClickable(true);
                    btn_get_code.setText("获取验证码");
                }

            }

        }
    }

    /**
     * 注册完成后的回调，解析返回的json，吐司提示结果
     */
    private class MyRegisterHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A network failure dismisses the popup and leaves the form as it was, so the user
                // can submit again.
                case 1:
                    waitingFlower.dismiss();
                    Toast.makeText(RegisterActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String result = (String) msg.obj;
                    CommonRequest codeRequest = gson.fromJson(result, CommonRequest.class);
                    // On success the popup is dismissed and the activity finishes.
                    if (codeRequest.getSuccess()) {
                        waitingFlower.dismiss();
                        Toast.makeText(RegisterActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        waitingFlower.dismiss();
                        Toast.makeText(RegisterActivity.this, codeRequest.getData(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Any other what value leaves the waiting popup on screen.
                default:
                    break;

            }

        }
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after the first code request; cancelling it stops ticks from
        // updating the button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 判断输入的手机号码是否合理
     *
     * @param phone_num 输入的手机号码
     * @return 合理就是true，不合理false
     */
    private boolean checkPhoneNumber(String phone_num) {
        // Repeats the first two phone checks of checkInputAvailable with the same messages: ""
        // gives the empty message, "1380013800" (10 characters) gives the format message, and any
        // 11-character string passes.
        boolean valid = false;
        //检查手机号码是否合法，不合法则吐司提示
        if (phone_num.equals("")) {
            Toast.makeText(RegisterActivity.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
        } else {
            if (phone_num.length() != 11) {
                Toast.makeText(RegisterActivity.this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
            } else {
                valid = true;
            }

        }
        return valid;
    }

    /**
     * 注册上传数据时候显示的旋转菊花
     */
    private void showWaitingFlower() {
        // A new popup is built on every call. It is full-screen, focusable and has a transparent
        // background, so the spinner shows over the form.
        waitingFlower = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_login_waitting_follow_layout, null);
        waitingFlower.setContentView(contentView);
        waitingFlower.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        waitingFlower.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        waitingFlower.setFocusable(true);
        waitingFlower.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView flower = (ImageView) contentView.findViewById(R.id.flower);
        // The spinner turns 0 to 359 degrees about its own center in 700 ms per turn. With 1000
        // repeats it runs 1001 turns, about 700.7 s. The linear interpolator keeps the speed even.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(1000);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        flower.setAnimation(rotateAnimation);
        // The register button is used only as the anchor view that shows the popup, centered on
        // screen with no offset.
        waitingFlower.showAtLocation(btn_register, Gravity.CENTER, 0, 0);
    }
}
