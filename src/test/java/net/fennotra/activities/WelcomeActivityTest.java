/*
 * Checks where the splash screen sends the user: to login when no token is saved, to the index
 * when one is, and to a closing toast when there is no network. Each test starts the local server
 * and grants storage permissions, then builds WelcomeActivity and reads the next started intent.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.fennotra.TestSupport;
import net.fennotra.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Both storage permissions are granted before any activity is built, so every test runs
        // with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void freshInstallGoesToLogin() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedTokenGoesToIndexAndPlayStatsAreSentOnce() {
        // Logging in and saving the phone number set this test up as a returning user.
        TestSupport.login("13800000001", "123456");
        SPUtils.setPhoneNumber("13800000001");
        // One saved play record; once the splash has run, the saved data must be empty, which
        // shows it was sent and cleared.
        SPUtils.saveUmengData("[{\"catalogId\":101,\"catalogName\":\"a\",\"lessonId\":1,\"lessonName\":\"b\",\"date\":\"x\"}]");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("", SPUtils.getUmengData());
        assertEquals(IndexActivity.class.getName(), nextActivity().getComponent().getClassName());
        // No log line may contain the user's phone number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("13800000001"));
        }
    }

    @Test
    public void noNetworkClosesTheSplash() {
        // A null active network makes the splash see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("网络错误，即将退出", ShadowToast.getTextOfLatestToast());
        // Finishing may happen after the toast, so the test waits for it instead of checking at
        // once.
        waitFor(activity::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
