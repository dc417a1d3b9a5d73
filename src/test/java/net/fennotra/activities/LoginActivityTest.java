/*
 * Tests the login screen under Robolectric against the test server. A good password opens the main
 * screen, finishes the login screen and stores a token the server accepts. Bad input is refused
 * step by step: an empty phone, a ten-digit phone, a blank password and a short password are
 * checked locally, and their toasts are read at once. A wrong password waits for the server's
 * reply.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        WXPayConfig.errorCode = -1;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and clicks login. Local checks toast at once, while the server's answer
     * comes later.
     */
    private void login(String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_tel_num)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void passwordLoginOpensIndexWithAValidToken() {
        login("13800000001", "123456");
        waitForToast("\u767b\u5f55\u6210\u529f\uff01");
        assertEquals(IndexActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Asks the server directly whether the stored token is valid.
        assertTrue(TestSupport.post("userCenter/validToken.action", "token", SPUtils.getToken()).get("success").getAsBoolean());
    }

    @Test
    public void inputChecksAndWrongPassword() {
        login("", "123456");
        assertEquals("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\uff01", ShadowToast.getTextOfLatestToast());
        login("1380000000", "123456");
        assertEquals("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff01", ShadowToast.getTextOfLatestToast());
        // Six spaces get a different toast from the five-character password below, so blank input
        // is checked before length.
        login("13800000001", "      ");
        assertEquals("\u8bf7\u8f93\u5165\u5bc6\u7801\uff01", ShadowToast.getTextOfLatestToast());
        login("13800000001", "12345");
        assertEquals("\u5bc6\u7801\u4e3a6-32\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57", ShadowToast.getTextOfLatestToast());

        login("13800000001", "1234567");
        waitForToast("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef\uff01");
        // A failed login starts nothing and leaves the stored token empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", SPUtils.getToken());
    }
}
