/*
 * Drives the WeChat sign-in path from end to end under Robolectric. A test first queues the next
 * auth answer on WXAPIFactory. signInWithWeChat then clicks the WeChat icon on a live
 * LoginActivity, runs the WXEntryActivity intent that the click starts, and resumes the login
 * screen. Each test then checks which screen is started next, what SPUtils stored, or what the
 * local AppServer reports for the saved token or the code. setUp starts the server and builds a
 * new login activity for every test, so its login info request has already been sent when a test
 * begins.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.post;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.utils.SPUtils;
import net.fennotra.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/**
 * LoginActivity -> WeChat stand-in -> WXEntryActivity -> back on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /**
     * The login screen under test, kept as a controller so tests can pause and resume it around
     * the trip through WXEntryActivity.
     */
    private ActivityController<LoginActivity> login;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // This static field is reset before each test, so a value left by an earlier test does not
        // carry into the next one.
        WXPayConfig.errorCode = -1;
        login = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /**
     * Taps the WeChat icon once the login info has come, lets WXEntryActivity take the answer and
     * returns to the login screen.
     */
    private void signInWithWeChat() {
        // The click waits until the reflectively read loginInfo field is set, so it happens only
        // after the login info reply has arrived.
        waitFor(() -> ReflectionHelpers.getField(login.get(), "loginInfo") != null);
        login.get().findViewById(R.id.iv_wechat).performClick();
        Intent answer = nextActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The login screen is paused while WXEntryActivity runs and resumed afterwards, as it
        // would be when another activity takes focus; the tests expect the next screen to be
        // started after this resume.
        login.pause();
        // WXEntryActivity must already be finishing right after setup, having handled the queued
        // answer.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        login.resume();
    }

    /**
     * Asks the server which user a token belongs to, so that two different tokens can be compared
     * by user rather than as strings.
     */
    private static long userIdOf(String token) {
        return post("userCenter/validToken.action", "token", token).get("userId").getAsLong();
    }

    @Test
    public void boundWeChatOpensIndexAsItsUser() {
        // A successful auth whose code the test expects to resolve to the same account as the
        // password login below, which already has a phone and so goes straight to the index.
        WXAPIFactory.answerNextAuth(BaseResp.ErrCode.ERR_OK, "wechat-code-lisi");
        signInWithWeChat();
        assertEquals(IndexActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(login.get().isFinishing());
        // A password grant for that account yields a second token; equal user ids show that the
        // WeChat sign-in saved a token for the same user.
        String lisi = post("oauth/token", "client_id", "unity-client", "client_secret", "YOUR_CLIENT_SECRET",
                "grant_type", "password", "scope", "read", "username", "13800000002", "password", "654321")
                .get("access_token").getAsString();
        assertEquals(userIdOf(lisi), userIdOf(SPUtils.getToken()));
    }

    @Test
    public void newWeChatBindsAPhoneThenOpensIndex() {
        // A new phone number makes the code unknown to the server, so the test expects the phone
        // binding screen instead of the index.
        String phone = TestSupport.freshPhone();
        WXAPIFactory.answerNextAuth(BaseResp.ErrCode.ERR_OK, "wechat-code-" + phone);
        signInWithWeChat();
        Intent bind = nextActivity();
        assertEquals(SettingPhoneNumberActivity.class.getName(), bind.getComponent().getClassName());
        SettingPhoneNumberActivity activity = Robolectric.buildActivity(SettingPhoneNumberActivity.class, bind).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_code).performClick();
        waitForToast("验证码已发送");
        ((EditText) activity.findViewById(R.id.et_code)).setText(AppServer.lastSmsCode(phone));
        activity.findViewById(R.id.btn_ok).performClick();
        waitForToast("绑定成功");
        assertEquals(IndexActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(phone, SPUtils.getPhoneNumber());
        // The token saved after binding must still be accepted by the server.
        assertTrue(post("userCenter/validToken.action", "token", SPUtils.getToken()).get("success").getAsBoolean());
        // The WeChat account is now bound: it signs in without asking for a phone again.
        assertFalse(post("userCenter/thirdPartLogin.action", "code", "wechat-code-" + phone, "state", "s")
                .get("needSetPhone").getAsBoolean());
    }

    @Test
    public void backKeyOnThePhoneBindingScreenLeavesWeChatSignIn() {
        WXAPIFactory.answerNextAuth(BaseResp.ErrCode.ERR_OK, "wechat-code-" + TestSupport.freshPhone());
        signInWithWeChat();
        ActivityController<SettingPhoneNumberActivity> bind = Robolectric.buildActivity(SettingPhoneNumberActivity.class, nextActivity()).setup();
        // The order follows real focus changes: login pauses while the binding screen is shown and
        // resumes only after the back press has finished and destroyed that screen.
        login.pause();
        bind.get().onBackPressed();
        bind.pause().destroy();
        login.resume();
        // settle lets pending work run, so the check that resuming started nothing is not made too
        // early.
        TestSupport.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWeChatAnswerIsUsedOnce() {
        WXAPIFactory.answerNextAuth(BaseResp.ErrCode.ERR_OK, "wechat-code-" + TestSupport.freshPhone());
        signInWithWeChat();
        assertEquals(SettingPhoneNumberActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Coming back to the login screen later (from the register screen, say) signs in no more.
        login.pause();
        login.resume();
        TestSupport.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void errorRepliesKeepTheLoginScreen() {
        waitFor(() -> ReflectionHelpers.getField(login.get(), "loginInfo") != null);
        // Replies are injected straight into the activity's private handlers: first a failed login
        // info reply, then a failed sign-in reply whose data text is the message the toast must
        // show.
        Handler loginInfoReplies = ReflectionHelpers.getField(login.get(), "wxEntryHandler");
        loginInfoReplies.obtainMessage(2, "{\"success\":false}").sendToTarget();
        Handler signIn = ReflectionHelpers.getField(login.get(), "wxLoginHandler");
        signIn.obtainMessage(2, "{\"success\":false,\"needSetPhone\":false,\"data\":\"微信授权失败\"}").sendToTarget();
        waitForToast("微信授权失败");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After both failures nothing is started and the login screen stays open.
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void deniedByDefaultShowsTheDeniedToast() {
        // No answer is queued here, so WXEntryActivity receives WXAPIFactory's default answer; the
        // test expects it to raise the toast below and leave the login screen open.
        signInWithWeChat();
        waitForToast("\u60a8\u5df2\u62d2\u7edd\u6388\u6743");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.get().isFinishing());
    }
}
