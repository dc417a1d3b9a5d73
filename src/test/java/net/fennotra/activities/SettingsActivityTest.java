/*
 * Exercises the rows of the settings screen. open taps a row and builds the screen named by the
 * resulting intent, as the app would. The tests cover safe settings, about us and its agreement
 * link, and the call popup behind the call permission. They also cover logout, which must clear
 * the stored login and payment state, stop the music service, and restart at the login screen.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.services.MusicPlayerService;
import net.fennotra.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void setUp() {
        TestSupport.startServer();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps a row of the settings screen and builds the screen it opens. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        settings.findViewById(row).performClick();
        Intent intent = nextActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void safeSettingsShowThePhoneAndOpenThePasswordChange() {
        String phone = TestSupport.newUser();
        SafeSettingActivity safe = open(R.id.layout_safe_settings, SafeSettingActivity.class);
        waitFor(() -> ((TextView) safe.findViewById(R.id.tv_telphone)).getText().toString().equals(phone));
        // The screen's private handler is reached by reflection and fed a reply of kind 2 whose
        // data is an empty array, which the screen must report as a data error.
        Handler replies = ReflectionHelpers.getField(safe, "mHandler");
        replies.obtainMessage(2, "{\"success\":true,\"data\":[]}").sendToTarget();
        waitForToast("数据出错");
        safe.findViewById(R.id.layout_password).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aboutUsShowsTheVersionAndAgreementOpens() {
        AboutUsActivity about = open(R.id.layout_about_us, AboutUsActivity.class);
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // open asserts the class that was opened, so this line alone checks the agreement link.
        open(R.id.user_agreement, AgreementActivity.class);
    }

    @Test
    public void callPopupOpensWhenCallPermissionIsGrantedAndCallsTheServiceLine() {
        String[] call = {Manifest.permission.CALL_PHONE};
        settings.findViewById(R.id.layout_call).performClick();
        // Without the permission, the tap only asks for it with request code 1002 and shows no
        // popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(1002, shadowOf(settings).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call);
        // Granting the permission and then calling the result callback by hand mimics the user
        // accepting the system dialog.
        settings.onRequestPermissionsResult(1002, call, new int[]{PackageManager.PERMISSION_GRANTED});
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // The popup's confirm button calls the service line directly with a call intent rather
        // than opening a dialer.
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01012345678", dial.getDataString());
    }

    @Test
    public void logoutClearsTheLoginAndOpensLoginAlone() {
        // A login and a pending payment result are set up first, so logout has something to clear.
        TestSupport.login("13800000001", "123456");
        WXPayConfig.errorCode = 0;
        WXPayConfig.code = "wechat-code";
        WXPayConfig.state = "state";
        settings.findViewById(R.id.tv_exit).performClick();
        // Logout leaves an empty token, sets errorCode back to -1, and nulls code and state.
        assertEquals("", SPUtils.getToken());
        assertEquals(-1, WXPayConfig.errorCode);
        assertNull(WXPayConfig.code);
        assertNull(WXPayConfig.state);
        assertEquals(MusicPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent login = nextActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK puts the login screen in a fresh task with nothing
        // beneath it, and the settings screen finishes as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(settings.isFinishing());
    }
}
