/*
 * Checks the lesson list screen for both values of its isFree extra: the row count, one row's
 * name, and that clicking the row starts the detail screen with that row's lesson id.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.fennotra.R;
import net.fennotra.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreLessonActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Opens the list as the home tab's "more" links do, and returns the lesson its row opens. */
    private static long open(boolean isFree, int rows, int position, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreLessonActivity.class).putExtra("isFree", isFree);
        MoreLessonActivity activity = Robolectric.buildActivity(MoreLessonActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_more_lesson);
        // Waits until the row at position is laid out, because getChildAt only reaches rows that
        // are laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
        assertEquals(rows, list.getCount());
        assertEquals(name, ((TextView) list.getChildAt(position).findViewById(R.id.tv_lesson_name)).getText().toString());
        // Clicks the laid-out row with its own id, just as a tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent next = nextActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getLongExtra("lessonId", -1);
    }

    @Test
    public void freeAndPaidListsOpenTheirLessons() {
        // Free lessons 1, 2 and 7; paid lessons 3, 4, 5, 6 and 8.
        assertEquals(7, open(true, 3, 2, "商经法冲刺班"));
        assertEquals(3, open(false, 5, 0, "行政法强化班"));
    }
}
