/*
 * Drives each edit screen that opens from the personal data screen, against the test server and
 * with a new user. open builds the personal data screen, waits for its profile to load, taps a
 * row, and builds whichever screen the captured intent names. pick makes the same hop inside the
 * list screens of the address chain. Each test edits a value, checks the toast and that the edit
 * screen finishes, then checks the stored value through profile() or by refreshing the personal
 * data screen with backToPersonalData. open must run before backToPersonalData or personalText,
 * since both use the controller it stores.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.profile;
import static net.fennotra.TestSupport.settle;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.utils.SPUtils;
import net.fennotra.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The edit screens of the personal data screen, each opened from it as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Controller of the personal data screen built by open, kept so backToPersonalData can pause
     * and resume that same instance after an edit screen closes.
     */
    private ActivityController<PersonalDataActivity> personal;

    @Before
    public void setUp() {
        // Runs before each test, so the server is up and a user exists before open reads that
        // user's profile.
        TestSupport.startServer();
        TestSupport.newUser();
    }

    private String personalText(int id) {
        return ((TextView) personal.get().findViewById(id)).getText().toString();
    }

    /** Opens the personal data screen, waits for the profile, taps a row and builds the screen it opens. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        personal = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        // The telephone row stays empty until the profile reply is shown, so this wait keeps the
        // row tap from racing the load.
        waitFor(() -> !personalText(R.id.tv_telphone).isEmpty());
        personal.get().findViewById(row).performClick();
        // The edit screen is built from the very intent the row started, so it gets the extras the
        // app passes.
        Intent intent = nextActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Refreshes the personal data screen as coming back to it does. */
    private void backToPersonalData() {
        // Pausing and resuming the kept controller stands in for coming back from the edit screen,
        // and the later waits on its rows expect the profile to be reloaded on resume.
        personal.pause().resume();
    }

    @Test
    public void nicknameStartsFromTheCurrentOneAndEmptyInputSendsNothing() {
        // Sets the nickname on the server first, so the edit field can be checked to start from a
        // known current value.
        TestSupport.post("userCenter/editMe.action", "access_token", SPUtils.getToken(), "field", "username", "value", "旧名");
        NicknameActivity nickname = open(R.id.layout_nickname, NicknameActivity.class);
        EditText field = nickname.findViewById(R.id.et_nickname);
        assertEquals("旧名", field.getText().toString());

        // With empty input there is no toast, the screen stays open and the server value is
        // unchanged, which shows that nothing was sent.
        field.setText("");
        nickname.findViewById(R.id.tv_save).performClick();
        settle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(nickname.isFinishing());
        assertEquals("旧名", profile().get("userName").getAsString());

        field.setText("新名");
        nickname.findViewById(R.id.tv_save).performClick();
        waitForToast("修改成功");
        assertTrue(nickname.isFinishing());
        backToPersonalData();
        waitFor(() -> personalText(R.id.tv_nickname).equals("新名"));
    }

    @Test
    public void signatureIsSaved() {
        PersonSignatureActivity signature = open(R.id.layout_person_signature, PersonSignatureActivity.class);
        ((EditText) signature.findViewById(R.id.et_person_signature)).setText("每天读书");
        signature.findViewById(R.id.tv_save).performClick();
        waitForToast("修改成功");
        assertTrue(signature.isFinishing());
        assertEquals("每天读书", profile().get("personSignature").getAsString());
    }

    @Test
    public void birthdayFromDraggedWheelsKeepsTheDayInsideTheMonth() {
        BirthdayActivity birthday = open(R.id.layout_birthday, BirthdayActivity.class);
        WheelView month = birthday.findViewById(R.id.wv_month);
        WheelView day = birthday.findViewById(R.id.wv_day);
        // Index 29 is the 30th day, which February lacks, so changing the month must pull the day
        // back.
        day.setCurrentItem(29);
        // Drags the month wheel up by a bit more than one row: January -> February (1995 default).
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                birthday.getResources().getDisplayMetrics());
        // All three events share one down time. The move and the up both sit 1.3 rows above the
        // down point, for example 46.8 px when a row is 36 px at one pixel per sp, which lands on
        // the next month.
        long time = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 200, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, 200 - 1.3f * row, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, 200 - 1.3f * row, 0));
        assertEquals(1, month.getCurrentItem());
        // Once February is chosen the day wheel is held at index 27, the 28th, the last day of
        // February 1995 and what the refreshed birthday row must show.
        assertEquals(27, day.getCurrentItem());

        birthday.findViewById(R.id.tv_save).performClick();
        waitForToast("修改成功");
        assertTrue(birthday.isFinishing());
        backToPersonalData();
        waitFor(() -> personalText(R.id.tv_birthday).equals("1995年2月28"));
    }

    @Test
    public void schoolSendsTheTypedSchool() {
        SchoolActivity school = open(R.id.layout_school, SchoolActivity.class);
        ((EditText) school.findViewById(R.id.et_schllo)).setText("清华大学");
        // A save the server refuses (the login has run out) says so and keeps the screen.
        String token = SPUtils.getToken();
        SPUtils.setToken("expired");
        school.findViewById(R.id.tv_save).performClick();
        waitForToast("登录已失效，请重新登录");
        assertFalse(school.isFinishing());
        // Restoring the saved token lets the second save through with the same typed text.
        SPUtils.setToken(token);
        school.findViewById(R.id.tv_save).performClick();
        // This screen's success toast differs from the one the other edit screens show, so the
        // wait uses its own text.
        waitForToast("设置成功");
        assertTrue(school.isFinishing());
        assertEquals("清华大学", profile().getAsJsonObject("userDetail").get("school").getAsString());
    }

    @Test
    public void addressIsPickedThroughProvinceCityAndArea() {
        // Each pick closes the list screen it was made on and returns the intent for the next
        // level, which is built straight into the next screen.
        ProvinceActivity province = open(R.id.layout_address, ProvinceActivity.class);
        CityActivity city = Robolectric.buildActivity(CityActivity.class,
                pick(province, R.id.lv_province, "广东省", CityActivity.class)).setup().get();
        AreaActivity area = Robolectric.buildActivity(AreaActivity.class,
                pick(city, R.id.lv_city, "深圳市", AreaActivity.class)).setup().get();
        // The area list has no next screen and this tap is what saves, so the test waits for the
        // area screen to finish before reading the stored address.
        pick(area, R.id.lv_area, "南山区", null);
        waitFor(area::isFinishing);
        // The stored address joins the three picked names with no separator.
        assertEquals("广东省深圳市南山区", profile().getAsJsonObject("userDetail").get("address").getAsString());
    }

    /**
     * Waits for the list, taps the row with this text and, when a next screen is given, checks that
     * it opened, that this screen closed, and returns the next screen's intent.
     */
    private Intent pick(Activity screen, int listId, String row, Class<?> next) {
        // Items are compared with equals against row, so row must match an adapter item exactly,
        // and the loop stops at the first match.
        ListView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        int position = 0;
        while (!row.equals(list.getAdapter().getItem(position))) {
            position++;
        }
        // The row view comes from the adapter itself, and its position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        if (next == null) {
            return null;
        }
        Intent intent = nextActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        return intent;
    }
}
