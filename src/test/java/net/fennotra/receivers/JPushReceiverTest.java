/*
 * Checks how the app's push receiver turns a broadcast push message into notifications under
 * Robolectric. Each test sends pushes through push, which builds the broadcast the receiver
 * listens for, then calls shown to run the main looper and read every notification the shadow
 * NotificationManager holds. opening picks the notification whose content intent targets a given
 * activity, and textOf inflates that notification's custom view to read its message line. The
 * tests that expect notifications start the test server through TestSupport first.
 */
package net.fennotra.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.activities.LessonDetailActivity;
import net.fennotra.activities.TeacherDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String title, String message, String extra) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // Adds the package name as the category, the form in which a push message reaches the app.
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
    }

    private List<Notification> shown() {
        // Idling the main looper delivers the queued broadcasts and lets the receiver post its
        // notifications before they are read; without it the list could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private Notification opening(List<Notification> shown, Class<?> screen) {
        for (Notification notification : shown) {
            // Matches on the class name that the saved Intent of the content PendingIntent
            // targets.
            if (shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName().equals(screen.getName())) {
                return notification;
            }
        }
        throw new AssertionError("no notification opens " + screen.getSimpleName());
    }

    private String textOf(Notification notification) {
        // Applies the RemoteViews into a throwaway FrameLayout to get real views, then reads the
        // message from tv_update.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_update)).getText().toString();
    }

    @Test
    public void pushShowsANotificationOpeningTheLessonOrTheTeacher() {
        TestSupport.startServer();
        push("新课程", "刑法精讲上线了", "{\"type\":0,\"lessonId\":4,\"teacherId\":1,\"teacherPortrait\":\"img/teacher1.png\"}");
        // Any type but 0 opens the teacher.
        push("老师动态", "李老师发布了新课", "{\"type\":2,\"lessonId\":3,\"teacherId\":2,\"teacherPortrait\":\"img/teacher2.png\"}");
        List<Notification> shown = shown();
        // Type 0 opens the lesson and type 2 opens the teacher, so each push gives its own
        // notification.
        assertEquals(2, shown.size());

        Notification lesson = opening(shown, LessonDetailActivity.class);
        assertEquals("新课程", lesson.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("刑法精讲上线了", textOf(lesson));
        // The lesson id travels as a long extra; 0 is the default, so a missing extra fails
        // against 4.
        assertEquals(4L, shadowOf(lesson.contentIntent).getSavedIntent().getLongExtra("lessonId", 0));

        Notification teacher = opening(shown, TeacherDetailActivity.class);
        assertEquals("李老师发布了新课", textOf(teacher));
        // The teacher push carries its teacherId, 2, not its lessonId, 3.
        assertEquals(2L, shadowOf(teacher.contentIntent).getSavedIntent().getLongExtra("teacherId", 0));
    }

    /**
     * A push without extras, or whose extras name no type, has no page to open and is not shown.
     */
    @Test
    public void pushWithoutATypeIsNotShown() {
        push("通知", "系统维护", null);
        // Extras that parse as JSON but have no type are dropped, just as null extras are.
        push("通知", "系统维护", "{\"lessonId\":4}");
        assertEquals(0, shown().size());
    }

    @Test
    public void eachLessonPushOpensItsOwnLesson() {
        TestSupport.startServer();
        push("新课程", "第一课", "{\"type\":0,\"lessonId\":4,\"teacherId\":1,\"teacherPortrait\":\"img/teacher1.png\"}");
        push("新课程", "第二课", "{\"type\":0,\"lessonId\":3,\"teacherId\":1,\"teacherPortrait\":\"img/teacher1.png\"}");
        List<Notification> shown = shown();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            long lessonId = shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("lessonId", 0);
            // Both pushes share a teacher, but each notification must keep its own lessonId: the
            // text selects the expected id (第一课 gives 4, 第二课 gives 3), so if both notifications
            // carried one intent's extras, one of them would fail.
            assertEquals(textOf(notification).equals("第一课") ? 4L : 3L, lessonId);
        }
    }
}
