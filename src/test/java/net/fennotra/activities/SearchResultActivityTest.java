/*
 * Checks keyword search on the search result screen against the test server. search types a
 * keyword and taps the search icon. assertRow reads a row straight from the list's adapter and
 * checks its teacher, class-type label, label colour and price. One test follows a match into the
 * lesson detail screen; the other checks the empty-result state and the clear button.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.fennotra.R;
import net.fennotra.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    private SearchResultActivity activity;
    private ListView result;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        result = activity.findViewById(R.id.lv_result);
    }

    private void search(String keyWord) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyWord);
        activity.findViewById(R.id.iv_search).performClick();
    }

    /** Asserts the row at this list position (the header is position 0). */
    private void assertRow(int position, String teacher, String type, String color, String price) {
        View row = result.getAdapter().getView(position, null, result);
        assertEquals(teacher, ((TextView) row.findViewById(R.id.tv_teacher_name)).getText().toString());
        TextView label = row.findViewById(R.id.tv_lesson_type);
        assertEquals(type, label.getText().toString());
        assertEquals(Color.parseColor(color), label.getCurrentTextColor());
        assertEquals(price, ((TextView) row.findViewById(R.id.tv_lesson_price)).getText().toString());
    }

    @Test
    public void keywordListsLessonsWithTheirClassTypesAndOpensOne() {
        search("班");
        // tv_count is checked for null first because it may be absent until the reply has been
        // shown.
        waitFor(() -> activity.findViewById(R.id.tv_count) != null
                && ((TextView) activity.findViewById(R.id.tv_count)).getText().toString().equals("共找到7个相关课程"));
        // Lessons 2 (base, free), 3 (strength), 4, 5 (raise), 6 (rush), 7 and 8, in the server's order.
        assertRow(1, "刘晓梅", "[基础班]", "#FFB902", "免费");
        assertRow(2, "陈志强", "[强化班]", "#FF9A02", "￥299");
        assertRow(4, "赵丽华", "[提高班]", "#95D94D", "￥499");
        assertRow(5, "孙海涛", "[冲刺班]", "#FF603F", "￥199");

        // Children exist only once the list has been laid out. Position 3 is the third lesson
        // after the header, lesson 4, which the detail intent must carry as lessonId.
        waitFor(() -> result.getChildCount() > 3);
        result.performItemClick(result.getChildAt(3), 3, result.getItemIdAtPosition(3));
        Intent next = nextActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getLongExtra("lessonId", -1));
    }

    @Test
    public void noMatchShowsTheNoResultViewAndClearEmptiesTheField() {
        search("刑法");
        // The first search returns three lessons, so the list is showing before the no-match
        // search replaces it.
        waitFor(() -> result.getAdapter() != null && result.getCount() == 3);
        search("没有这门课");
        waitForToast("无匹配结果");
        // With no match, the list is hidden and the no-result view takes its place.
        assertEquals(View.GONE, result.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_result).getVisibility());

        View clear = activity.findViewById(R.id.iv_clear);
        // The clear icon shows while the field holds text and hides again once the field is
        // emptied.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
