/*
 * Covers the registration screen as reached from the login screen's register link: the agreement
 * page, the SMS code request, the input checks on a register tap, and the server's replies.
 * register fills the phone, code and password fields and taps register. The code typed is read
 * back from AppServer.lastSmsCode, so a registration can succeed with no real phone.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.configs.WXPayConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Set to -1 before the login screen is built, which is the same value logout restores in
        // the settings test.
        WXPayConfig.errorCode = -1;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // The register screen is built from the intent that the login screen's link started.
        activity = Robolectric.buildActivity(RegisterActivity.class, nextActivity()).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void register(String phone, String code, String password) {
        type(R.id.et_tel_num, phone);
        type(R.id.et_code, code);
        type(R.id.et_pwd, password);
        activity.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void agreementThenRegistrationWithSmsCodeGivesALogin() {
        activity.findViewById(R.id.protocol).performClick();
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, nextActivity()).setup().get();
        agreement.findViewById(R.id.iv_back).performClick();
        assertTrue(agreement.isFinishing());

        String phone = TestSupport.freshPhone();
        type(R.id.et_tel_num, phone);
        activity.findViewById(R.id.btn_get_code).performClick();
        waitForToast("验证码已发送");
        ((CheckBox) activity.findViewById(R.id.cb_agree_porotocal)).setChecked(true);
        // The code typed is the one the server recorded for this phone, so the register call
        // succeeds.
        register(phone, AppServer.lastSmsCode(phone), "secret2");
        waitForToast("注册成功");
        assertTrue(activity.isFinishing());
        // A password grant with the new phone and password must return an access token, which
        // shows the account was created with that password.
        assertTrue(TestSupport.post("oauth/token", "client_id", "unity-client", "client_secret", "YOUR_CLIENT_SECRET",
                "grant_type", "password", "scope", "read", "username", phone, "password", "secret2").has("access_token"));
    }

    @Test
    public void inputChecksAgreementAndRefusedReplies() {
        Button getCode = (Button) activity.findViewById(R.id.btn_get_code);
        // The toasts below are read right after each tap with no wait, so these checks run before
        // any request is sent.
        type(R.id.et_tel_num, "");
        getCode.performClick();
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the format check, which an empty number never reaches.
        type(R.id.et_tel_num, "1380000000");
        getCode.performClick();
        assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
        // A refused code request undoes the countdown.
        type(R.id.et_tel_num, "13800000001");
        getCode.performClick();
        // This number is already registered on the server, and the settings test logs in with it.
        waitForToast("该手机号已注册");
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        String phone = TestSupport.freshPhone();
        // The messages follow the order of the checks: phone present, code present, code of six
        // digits, password present, password of 6 to 32 letters or digits, and last the agreement
        // box, which stays unchecked until every field passes.
        register("", "123456", "secret2");
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        register(phone, "", "secret2");
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        register(phone, "12345", "secret2");
        assertEquals("验证码为6位！", ShadowToast.getTextOfLatestToast());
        register(phone, "123456", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        register(phone, "123456", "12345");
        assertEquals("密码为6-32位字母或数字！", ShadowToast.getTextOfLatestToast());
        register(phone, "123456", "secret2");
        assertEquals("请同意青松课堂协议！", ShadowToast.getTextOfLatestToast());

        type(R.id.et_tel_num, phone);
        getCode.performClick();
        waitForToast("验证码已发送");
        // Adds one to the real code and wraps at a million, so the guess is always six digits and
        // never equal: 999999 becomes 000000, and 012345 becomes 012346.
        String wrong = String.format("%06d", (Integer.parseInt(AppServer.lastSmsCode(phone)) + 1) % 1000000);
        ((CheckBox) activity.findViewById(R.id.cb_agree_porotocal)).setChecked(true);
        register(phone, wrong, "secret2");
        waitForToast("验证码错误");
        // A wrong code leaves the screen open for another try.
        assertFalse(activity.isFinishing());
    }
}
