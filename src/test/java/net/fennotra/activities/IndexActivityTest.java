/*
 * Exercises the main tabbed screen under Robolectric against the test server. The tests cover the
 * push alias taken from the logged-in user, the version check's update popup and its download, tab
 * switching with back presses, and what happens when there is no valid token. Popups are read from
 * the application shadow's latest popup window. Server replies arrive asynchronously, so checks
 * poll with waitFor or waitForToast. The last test also sends a message straight to the screen's
 * private version handler, to show that a reply arriving after destroy displays nothing.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import net.fennotra.R;
import net.fennotra.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Returns the latest popup shown anywhere in the application, not only by this activity. It is
     * null before any popup appears, which is why callers check for null.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void tokenSetsPushAliasAndUpdateDownloadsWithProgress() {
        // Sets the alias to null first, so the wait below passes only once the screen has set this
        // user's alias.
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), null, null);
        TestSupport.login("13800000001", "123456");
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> "userId1".equals(JPushInterface.getRememberedAlias()));

        // The server offers version 2; the app is version 1, so the update popup shows.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow update = latestPopup();
        assertEquals(View.VISIBLE, update.getContentView().findViewById(R.id.tv_ignore).getVisibility());
        // Install closes the update popup and opens a second popup for progress, which latestPopup
        // now returns.
        update.getContentView().findViewById(R.id.tv_install).performClick();
        assertFalse(update.isShowing());
        PopupWindow download = latestPopup();
        assertTrue(download.isShowing());

        // SDK 35 is above 24, so the finished download is not installed but refused with a toast.
        waitForToast("\u4e0d\u652f\u6301\u5f53\u524dAndroid\u7248\u672c");
        assertFalse(download.isShowing());
        assertEquals("100%", ((TextView) download.getContentView().findViewById(R.id.tv_digit_progress)).getText().toString());
        // The bar's maximum is the downloaded file's length in bytes, and it ends full, which is
        // why the digit text reads 100%.
        ProgressBar bar = download.getContentView().findViewById(R.id.pb_graphic_progress);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "lessonapp2.apk");
        assertEquals(apk.length(), bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(apk.length() > 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tabsAndBackReturnHomeThenAskToPressAgain() {
        TestSupport.login("13800000001", "123456");
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        RadioButton home = activity.findViewById(R.id.home);
        // The update popup swallows back presses until it is closed.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        // Ignore closes the update popup, so the back presses below reach the screen.
        latestPopup().getContentView().findViewById(R.id.tv_ignore).performClick();
        assertFalse(latestPopup().isShowing());

        // Both me and friend select page 2, and teacher selects page 1.
        activity.findViewById(R.id.me).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.friend).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.teacher).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Back on another tab returns to home without the exit prompt.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.isChecked());
        // A null result means no toast at all has been shown in this test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // The first back on home only asks for a second press.
        activity.onBackPressed();
        assertEquals("\u518d\u6b21\u70b9\u51fb\u9000\u51fa\u5e94\u7528", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void invalidTokenGoesToLoginAndTheUpdatePopupClosesWithTheScreen() {
        // No login happens first, so the screen's token check fails and it starts the login screen
        // and finishes.
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity activity = index.get();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The version check still shows its popup even though the screen is finishing.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        // The lifecycle is walked to destroy, and the popup must close along with it.
        index.pause().stop().destroy();
        assertFalse(latestPopup().isShowing());
        // A version reply that comes after the screen has closed shows nothing.
        Handler versions = ReflectionHelpers.getField(activity, "versionHandler");
        // Sends the handler a reply shaped like the one the version check receives, offering
        // version 2 with no forced upgrade.
        versions.obtainMessage(2, "{\"success\":true,\"version\":2,\"forceUpgrate\":false,\"downloadUrl\":\"x\"}").sendToTarget();
        // Lets the posted message be handled before the popup is checked.
        TestSupport.settle();
        assertFalse(latestPopup().isShowing());
    }
}
