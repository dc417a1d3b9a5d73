/*
 * Covers the teacher tab of IndexActivity: the order and subject spinners, the multi-choice filter
 * popup, opening a teacher, and how each teacher row lists its lessons. setUp logs in, opens the
 * tab and keeps its list. shown reads the teacher ids from the adapter without the footer row, and
 * waitForTeachers polls until they match an expected order. assertLesson builds row and lesson
 * views straight from the adapters, so its checks do not depend on what is on screen. One test
 * skips the network by sending an edited search reply to the fragment's private handler.
 */
package net.fennotra.fragments;

import static android.os.Looper.getMainLooper;
import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.activities.IndexActivity;
import net.fennotra.activities.TeacherDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TeacherFragmentTest {

    private IndexActivity activity;
    private ListView teachers;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.login("13800000001", "123456");
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        activity.findViewById(R.id.teacher).performClick();
        teachers = activity.findViewById(R.id.lv_teachers);
    }

    /** The teacher ids the list shows, in order (the last row is the footer). */
    private List<Long> shown() {
        List<Long> ids = new ArrayList<>();
        // The adapter check makes a list that is not built yet read as no ids, and the bound
        // getCount() - 1 leaves out the footer row.
        for (int i = 0; teachers.getAdapter() != null && i < teachers.getCount() - 1; i++) {
            ids.add(teachers.getItemIdAtPosition(i));
        }
        return ids;
    }

    private void waitForTeachers(Long... ids) {
        // Called with no ids, this waits for an empty list.
        waitFor(() -> shown().equals(Arrays.asList(ids)));
    }

    private void pick(int spinner, int position) {
        activity.findViewById(spinner).performClick();
        // Clicking a spinner opens a list popup, and the item at the given position is then picked
        // from the latest such popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position);
    }

    /** Asserts the class-type label, its colour and the price of one lesson in a teacher's row. */
    private void assertLesson(int row, int lesson, String type, String color, String price) {
        // With no recycled view, getView inflates a new row, whose nested list holds that
        // teacher's lessons.
        ListView lessons = teachers.getAdapter().getView(row, null, teachers).findViewById(R.id.lv_teacher_classes);
        View item = lessons.getAdapter().getView(lesson, null, lessons);
        TextView label = item.findViewById(R.id.tv_course_type);
        assertEquals(type, label.getText().toString());
        // The expected colour string is parsed to the int that getCurrentTextColor returns.
        assertEquals(Color.parseColor(color), label.getCurrentTextColor());
        assertEquals(price, ((TextView) item.findViewById(R.id.tv_course_price)).getText().toString());
    }

    @Test
    public void spinnersAndFilterNarrowTheListAndARowOpensItsTeacher() {
        // Default: all subjects by overall rating, highest first.
        waitForTeachers(4L, 1L, 2L, 6L, 3L, 5L);
        assertLesson(1, 0, "[基础班]", "#FFB902", "免费");
        assertLesson(1, 1, "[强化班]", "#FF9A02", "￥399");
        assertLesson(0, 0, "[提高班]", "#95D94D", "￥499");
        // Order option 3 sorts by number of learners, which swaps teachers 6 and 3 compared with
        // the default order.
        pick(R.id.orders, 3);
        assertEquals("学员数", ((TextView) activity.findViewById(R.id.orders)).getText().toString());
        waitForTeachers(4L, 1L, 2L, 3L, 6L, 5L);
        // Subject option 2 leaves only teacher 2, and the no-result panel stays hidden.
        pick(R.id.classification, 2);
        waitForTeachers(2L);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_result).getVisibility());

        // Filter: rush classes by female teachers; 刑诉's only teacher has none.
        activity.findViewById(R.id.filter).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView groups = filter.getContentView().findViewById(R.id.lv_multi_choice);
        waitFor(() -> groups.getChildCount() == 2);
        GridView lessonTypes = groups.getChildAt(0).findViewById(R.id.selection_list_item_grid);
        GridView sexes = groups.getChildAt(1).findViewById(R.id.selection_list_item_grid);
        // Items are clicked by position alone, with no view; the first group holds lesson types
        // and the second holds sexes.
        lessonTypes.performItemClick(null, 4, 4);
        sexes.performItemClick(null, 2, 2);
        filter.getContentView().findViewById(R.id.btn_filter_confirm).performClick();
        // The subject picked on the spinner still applies together with the filter, so nothing
        // matches, the list is empty and the no-result panel is shown.
        waitForTeachers();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_result).getVisibility());

        // Setting the subject back to option 0 keeps the filter and leaves only teacher 6.
        pick(R.id.classification, 0);
        waitForTeachers(6L);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_result).getVisibility());
        assertLesson(0, 0, "[冲刺班]", "#FF603F", "免费");
        // The row must be laid out before it can be clicked; the click must send teacher 6 as the
        // teacherId extra.
        waitFor(() -> teachers.getChildCount() > 0);
        teachers.performItemClick(teachers.getChildAt(0), 0, teachers.getItemIdAtPosition(0));
        Intent next = nextActivity();
        assertEquals(TeacherDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getLongExtra("teacherId", -1));
    }

    @Test
    public void aReusedRowExpandsItsOwnTeachersLessons() {
        waitForTeachers(4L, 1L, 2L, 6L, 3L, 5L);
        // Teachers 4 and 1 with five lessons each, more than a row shows; teacher 1 without a sex.
        JsonObject reply = TestSupport.post("teacher/teacherSearch.action", "orderType", "overallRate", "sortAD", "DESC");
        // The first two entries get their first lesson repeated until each has five.
        for (int i = 0; i < 2; i++) {
            JsonArray lessons = reply.getAsJsonArray("list").get(i).getAsJsonObject().getAsJsonArray("teacherLessons");
            while (lessons.size() < 5) {
                lessons.add(lessons.get(0));
            }
        }
        // The second entry loses its sex field, so its row must be built without it.
        reply.getAsJsonArray("list").get(1).getAsJsonObject().remove("sex");
        TeacherFragment fragment = (TeacherFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TeacherFragment).findAny().get();
        ((Handler) ReflectionHelpers.getField(fragment, "mHandler")).obtainMessage(2, reply.toString()).sendToTarget();
        // Idling the main looper runs the handler message, so the adapter holds the edited reply
        // before any row is built.
        shadowOf(getMainLooper()).idle();

        // Row 0 is built new and then reused for row 1, so its nested list must now hold teacher
        // 1's lessons rather than teacher 4's.
        View row = teachers.getAdapter().getView(0, null, teachers);
        teachers.getAdapter().getView(1, row, teachers);
        ListView lessons = row.findViewById(R.id.lv_teacher_classes);
        // Four lessons and the footer, then all five and the footer.
        assertEquals(5, lessons.getAdapter().getCount());
        // Clicking the footer at position 4 expands the list to all five lessons plus the footer.
        lessons.getAdapter().getView(4, null, lessons).performClick();
        assertEquals(6, lessons.getAdapter().getCount());
    }
}
