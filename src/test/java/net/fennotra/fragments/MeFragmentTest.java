/*
 * Checks the me tab for a newly created user: the profile summary, the screens its rows open, and
 * the service-line call popup, which waits for the call permission. Profile data is changed
 * through the local server before the tab opens, so the screen must show what the server returns.
 * openMeTab builds IndexActivity, clicks the me tab and waits until a MeFragment with a view
 * exists; every test calls it before using the fragment.
 */
package net.fennotra.fragments;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.post;
import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.activities.AttentionTeacherActivity;
import net.fennotra.activities.BugReportActivity;
import net.fennotra.activities.DownLoadActivity;
import net.fennotra.activities.IndexActivity;
import net.fennotra.activities.NicknameActivity;
import net.fennotra.activities.PayedCourseActivity;
import net.fennotra.activities.PersonSignatureActivity;
import net.fennotra.activities.PersonalDataActivity;
import net.fennotra.activities.PurseActivity;
import net.fennotra.activities.SettingsActivity;
import net.fennotra.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private IndexActivity index;
    private MeFragment me;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Each test starts from a new user, which is why the prompts and zero counts below apply.
        TestSupport.newUser();
    }

    /** Opens the main screen as the app does and switches to the "me" tab. */
    private void openMeTab() {
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.me).performClick();
        // The assignment inside the wait keeps the field on the fragment once it is found, and the
        // view check waits for the fragment's layout to be inflated.
        waitFor(() -> (me = meFragment()) != null && me.getView() != null);
    }

    private MeFragment meFragment() {
        // Returns the first attached MeFragment, or null while none is attached yet.
        for (Object fragment : index.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                return (MeFragment) fragment;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) me.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileSummaryAndOpensTheAccountScreens() {
        String token = SPUtils.getToken();
        post("userCenter/editMe.action", "access_token", token, "field", "username", "value", "小明");
        post("userCenter/editMe.action", "access_token", token, "field", "personSignature", "value", "天天向上");
        // 5400 seconds of study is 5400 / 3600 = 1.5 hours, shown as "1.5".
        post("userCenter/addLearnSeconds.action", "access_token", token, "learnSeconds", "5400");
        // Following one teacher brings the attention count to 1.
        post("teacher/collect.action", "access_token", token, "teacherId", "3");
        openMeTab();
        waitFor(() -> text(R.id.tv_name).equals("小明"));
        assertEquals("天天向上", text(R.id.tv_person_signature));
        assertEquals("1.5", text(R.id.tv_study_time));
        assertEquals("1", text(R.id.tv_attention_num));

        // Each view is paired by index with the screen it must open, so both arrays must keep the
        // same order and length.
        int[] views = {R.id.layout_personal_data, R.id.tv_name, R.id.tv_person_signature, R.id.layout_attention,
                R.id.layout_pay_course, R.id.layout_download, R.id.layout_purse, R.id.layout_settings,
                R.id.layout_bug_report};
        Class<?>[] screens = {PersonalDataActivity.class, NicknameActivity.class, PersonSignatureActivity.class,
                AttentionTeacherActivity.class, PayedCourseActivity.class, DownLoadActivity.class, PurseActivity.class,
                SettingsActivity.class, BugReportActivity.class};
        for (int i = 0; i < views.length; i++) {
            me.getView().findViewById(views[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newUserSeesPromptsToSetNameAndSignature() {
        openMeTab();
        // The layout shows "0" before the profile arrives.
        waitFor(() -> text(R.id.tv_study_time).equals("0.0"));
        // With no name or signature set, both fields show prompts to set them.
        assertEquals("点击设置昵称", text(R.id.tv_name));
        assertEquals("点击设置签名", text(R.id.tv_person_signature));
        assertEquals("0", text(R.id.tv_attention_num));
    }

    @Test
    public void callPopupOpensWhenCallPermissionIsGrantedAndCallsTheServiceLine() {
        openMeTab();
        String[] call = {Manifest.permission.CALL_PHONE};
        // The first click only asks for the call permission, so the popup is still closed.
        me.getView().findViewById(R.id.layout_tel).performClick();
        assertFalse(me.callPhoneWindow.isShowing());
        // The request code comes from the activity's last permission request and is passed back
        // with a granted result, as the system would do once the user allows the call.
        int requestCode = shadowOf(index).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call);
        index.onRequestPermissionsResult(requestCode, call, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(me.callPhoneWindow.isShowing());

        me.callPhoneWindow.getContentView().findViewById(R.id.tv_ok).performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Confirming in the popup starts a direct call to the service line.
        assertEquals("tel:01000000000", dial.getDataString());

        // A back press on the activity closes the popup.
        index.onBackPressed();
        assertFalse(me.callPhoneWindow.isShowing());
    }
}
