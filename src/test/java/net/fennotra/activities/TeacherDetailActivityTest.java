/*
 * Loads teacher 2's detail screen for a new user and checks the profile figures, the lesson list
 * and the follow toggle. Following and unfollowing must update the label, the fan count and the
 * push tags remembered by JPushInterface. The tags start from a stale set, so the test shows they
 * are replaced rather than added to.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

import net.fennotra.R;
import net.fennotra.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TeacherDetailActivityTest {

    private TeacherDetailActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileLessonsAndFollowUnfollowWithPushTags() {
        TestSupport.newUser();
        // A leftover tag is set first. After following, the remembered set must be exactly
        // teacherId2, so the old tag has to be dropped.
        JPushInterface.setTags(RuntimeEnvironment.getApplication(), Set.of("stale"), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtra("teacherId", 2L);
        // Only create runs here, so the heart can be tapped while the detail request is still
        // pending.
        ActivityController<TeacherDetailActivity> controller = Robolectric.buildActivity(TeacherDetailActivity.class, intent).create();
        // A tap on the heart before the detail reply arrives is ignored.
        controller.get().findViewById(R.id.collect_image).performClick();
        // The rest of the lifecycle runs after the early tap. The label and the fan count below
        // still show "not followed" and 215, which proves that tap did nothing.
        activity = controller.start().postCreate(null).resume().visible().get();
        waitFor(() -> text(R.id.name).equals("刘晓梅"));
        assertEquals("把刑诉讲成故事", text(R.id.tv_word));
        assertEquals("860", text(R.id.num_student));
        assertEquals("2", text(R.id.num_course));
        assertEquals("0.9", text(R.id.study_rate));
        assertEquals("4.6", text(R.id.score));
        assertEquals("215", text(R.id.fans));
        assertEquals("关注他", text(R.id.collect_text));

        // Lessons 2 (base, free) and 8 (raise, 599); a row's button opens its lesson.
        ListView lessons = activity.findViewById(R.id.listView_class);
        // The two rows are lesson 2 and lesson 8, and the second row's type label takes the
        // raise-class colour.
        waitFor(() -> lessons.getChildCount() == 2);
        TextView type = lessons.getChildAt(1).findViewById(R.id.tv_course_type);
        assertEquals("[提高班]", type.getText().toString());
        assertEquals(Color.parseColor("#95D94D"), type.getCurrentTextColor());
        assertEquals("￥599", ((TextView) lessons.getChildAt(1).findViewById(R.id.tv_course_price)).getText().toString());
        assertEquals("[基础班]", ((TextView) lessons.getChildAt(0).findViewById(R.id.tv_course_type)).getText().toString());
        assertEquals("免费", ((TextView) lessons.getChildAt(0).findViewById(R.id.tv_course_price)).getText().toString());
        // The join button on the second row opens lesson 8.
        lessons.getChildAt(1).findViewById(R.id.btn_join).performClick();
        Intent next = nextActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getLongExtra("lessonId", -1));

        View heart = activity.findViewById(R.id.collect_image);
        heart.performClick();
        waitForToast("关注成功");
        waitFor(() -> text(R.id.collect_text).equals("取消关注") && Set.of("teacherId2").equals(JPushInterface.getRememberedTags()));
        // Following adds one fan, taking 215 to 216, and unfollowing takes it back to 215.
        assertEquals("216", text(R.id.fans));

        heart.performClick();
        waitForToast("已取消关注");
        // After unfollowing, no tags are remembered at all.
        waitFor(() -> text(R.id.collect_text).equals("关注他") && Set.of().equals(JPushInterface.getRememberedTags()));
        assertEquals("215", text(R.id.fans));
    }
}
