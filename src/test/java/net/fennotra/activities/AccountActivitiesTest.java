/*
 * Each test logs the seed user in, builds one screen and reads its list by building every row
 * through the adapter. It then changes a real server reply and hands it to the screen through its
 * handler. Finally it taps a row and checks the intent the screen starts. rows waits for the
 * adapter, which the screen sets once its reply has arrived. reply runs the looper so the screen
 * has handled the message before the test reads the rows again.
 */
package net.fennotra.activities;

import static android.os.Looper.getMainLooper;
import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Followed teachers, purchased courses and the purse, for the seed user who follows teachers 1 and 2
 * and owns lessons 1 and 4 (read only).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The screens read the token and user id that login stores in SPUtils, so this must run
        // before any screen is built.
        TestSupport.login("13800000001", "123456");
    }

    /** Waits for the list's rows and returns the text of one view in each. */
    private String rows(Activity screen, int listId, int textId) {
        ListView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so every text comes from a freshly
            // inflated row. Each text ends with ';', so two rows give "A;B;".
            View row = list.getAdapter().getView(i, null, list);
            texts.append(((TextView) row.findViewById(textId)).getText()).append(';');
        }
        return texts.toString();
    }

    /** Hands the screen a server reply, changed by the test, as BaseHttpUtil would. */
    private static void reply(Activity screen, JsonObject json) {
        ((Handler) ReflectionHelpers.getField(screen, "mHandler")).obtainMessage(2, json.toString()).sendToTarget();
        shadowOf(getMainLooper()).idle();
    }

    private Intent tapRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // The row view, position and id are the arguments a real tap passes to the list's item
        // click listener. nextActivity then waits for the started intent and consumes it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        return nextActivity();
    }

    @Test
    public void followedTeachersAreListedAndOpenTheTeacher() {
        AttentionTeacherActivity screen = Robolectric.buildActivity(AttentionTeacherActivity.class).setup().get();
        assertEquals("王建国;刘晓梅;", rows(screen, R.id.list_attention_teacher, R.id.tv_teacher_name));
        // A followed teacher whose sex is unset is listed too.
        JsonObject followed = TestSupport.post("userCenter/collectList.action", "access_token", SPUtils.getToken());
        followed.getAsJsonArray("list").get(0).getAsJsonObject().remove("sex");
        reply(screen, followed);
        assertEquals("王建国;刘晓梅;", rows(screen, R.id.list_attention_teacher, R.id.tv_teacher_name));
        Intent teacher = tapRow(screen, R.id.list_attention_teacher, 1);
        assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
        // Position 1 is the second followed teacher, whose id is 2. The -1 default comes back only
        // if the extra is missing.
        assertEquals(2L, teacher.getLongExtra("teacherId", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchasedCoursesAreListedAndOpenTheLesson() {
        PayedCourseActivity screen = Robolectric.buildActivity(PayedCourseActivity.class).setup().get();
        assertEquals("刑法基础精讲;刑法强化班;", rows(screen, R.id.lv_payed, R.id.tv_lesson_name));
        // With the first lesson overdue, a row reused for the second shows no overdue marker.
        JsonObject owned = TestSupport.post("userCenter/lessons.action", "access_token", SPUtils.getToken());
        owned.getAsJsonArray("list").get(0).getAsJsonObject().addProperty("expires", true);
        reply(screen, owned);
        ListView list = screen.findViewById(R.id.lv_payed);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_is_overdue).getVisibility());
        // Passing the overdue row as convertView for position 1 checks that the adapter hides the
        // marker again, instead of keeping the state left by the first lesson.
        list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_is_overdue).getVisibility());
        Intent lesson = tapRow(screen, R.id.lv_payed, 1);
        assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(4L, lesson.getLongExtra("lessonId", -1));
    }

    @Test
    public void purseOpensTheAccountBalance() {
        PurseActivity purse = Robolectric.buildActivity(PurseActivity.class).setup().get();
        purse.findViewById(R.id.ll_account_balance).performClick();
        Intent balance = nextActivity();
        assertEquals(AccountBalanceActivity.class.getName(), balance.getComponent().getClassName());
        // No assertion follows: building the balance screen from the received intent only checks
        // that it sets up without throwing.
        Robolectric.buildActivity(AccountBalanceActivity.class, balance).setup();
    }
}
