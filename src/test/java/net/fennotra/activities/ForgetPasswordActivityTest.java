/*
 * Drives the password reset screen under Robolectric against a test server that is started before
 * each test. The screen is reached by clicking the forgot-password link on the login screen and
 * building the activity from the intent that click started. One test fetches the real SMS code
 * from the server and proves the new password works in a direct password-grant login. The other
 * walks the input checks in order, then checks that a refused code request and a wrong code both
 * leave the old password in force.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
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
public class ForgetPasswordActivityTest {

    private ForgetPasswordActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // A static field outlives any one activity, so it is reset before the login screen is
        // built.
        WXPayConfig.errorCode = -1;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The reset screen is built from the intent the click started, so it gets whatever extras
        // the login screen put on it.
        activity = Robolectric.buildActivity(ForgetPasswordActivity.class, nextActivity()).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void askCode(String phone) {
        type(R.id.et_tel_num, phone);
        activity.findViewById(R.id.btn_get_code).performClick();
    }

    private void commit(String code, String password, String passwordAgain) {
        type(R.id.et_code, code);
        type(R.id.et_pwd, password);
        type(R.id.et_pwd_again, passwordAgain);
        activity.findViewById(R.id.btn_commit).performClick();
    }

    /**
     * Logs in at the server's token endpoint with the password grant and counts a reply holding an
     * access_token as success; this goes around the app's own login screen.
     */
    private static boolean canLogIn(String phone, String password) {
        return TestSupport.post("oauth/token", "client_id", "unity-client", "client_secret", "YOUR_CLIENT_SECRET",
                "grant_type", "password", "scope", "read", "username", phone, "password", password).has("access_token");
    }

    @Test
    public void resetWithSmsCodeGoesToLoginWithTheNewPassword() {
        String phone = TestSupport.newUser();
        askCode(phone);
        waitForToast("验证码已发送");
        // Uses the code the server last sent to this phone, so the commit passes the code check.
        commit(AppServer.lastSmsCode(phone), "newpass1", "newpass1");
        waitForToast("密码修改成功");
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Proves that the server, and not only the screen, accepted the new password.
        assertTrue(canLogIn(phone, "newpass1"));
    }

    @Test
    public void inputChecksAndRefusedReplies() {
        Button getCode = (Button) activity.findViewById(R.id.btn_get_code);
        // Each local check shows its toast at once, so the latest toast can be read without
        // waiting.
        askCode("");
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        askCode("1380000000");
        assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
        // A refused code request undoes the countdown.
        askCode(TestSupport.freshPhone());
        waitForToast("该手机号未注册");
        // The countdown text is gone and the button can be clicked again.
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        String phone = TestSupport.newUser();
        type(R.id.et_tel_num, phone);
        // The phone is typed first because commit does not fill it. Each later commit breaks one
        // rule: an empty code, a five-digit code, a five-character password, then a mismatch.
        commit("", "newpass1", "newpass1");
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        commit("12345", "newpass1", "newpass1");
        assertEquals("验证码为6位！", ShadowToast.getTextOfLatestToast());
        commit("123456", "12345", "12345");
        assertEquals("密码为6-32位字母或数字！", ShadowToast.getTextOfLatestToast());
        commit("123456", "newpass1", "newpass2");
        assertEquals("确认密码不一致", ShadowToast.getTextOfLatestToast());

        askCode(phone);
        waitForToast("验证码已发送");
        // Adds one to the real code and wraps it within six digits, so the result always differs
        // from the real code. For example, 999999 gives (999999 + 1) % 1000000 = 0, which pads to
        // 000000.
        String wrong = String.format("%06d", (Integer.parseInt(AppServer.lastSmsCode(phone)) + 1) % 1000000);
        commit(wrong, "newpass1", "newpass1");
        waitForToast("验证码错误");
        assertFalse(activity.isFinishing());
        // The password the user was created with still logs in.
        assertTrue(canLogIn(phone, "secret1"));
    }
}
