/*
 * Exercises MusicPlayerService through the player screen, through the notification's broadcast
 * actions and through a bare start. setUp starts the test server. playFirstEntryOfLesson1 creates
 * a member and confirms an order for lesson 1, registers 60-second media for three catalog
 * entries, opens the lesson page, taps the first entry, then builds the MusicPlayerActivity that
 * tap started. The player screen shows what the service reports, read through text and checkBox,
 * and waitFor polls because those reports come from a separate thread. tearDown destroys both
 * screens so the binding ends before the next test.
 */
package net.fennotra.services;

import static android.os.Looper.getMainLooper;
import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.activities.LessonDetailActivity;
import net.fennotra.activities.MusicPlayerActivity;
import net.fennotra.utils.FormatUtil;
import net.fennotra.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

    /**
     * Set by playFirstEntryOfLesson1 and released in tearDown; both stay null in the test that
     * never opens the player, which is why tearDown checks player.
     */
    private ActivityController<LessonDetailActivity> detail;
    private ActivityController<MusicPlayerActivity> player;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Unbinding ends the service, so its progress thread stops reporting to these screens.
        if (player != null) {
            player.destroy();
            detail.destroy();
        }
        // Runs whatever the destroy calls queued on the main looper before the next test begins.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A member plays lesson 1 from its catalog and uses the player's controls.
     */
    @Test
    public void playerStepsPausesSeeksAndReportsTheTimePlayed() throws InterruptedException {
        playFirstEntryOfLesson1();
        // A matching lesson title and a checked play box show that playback has started.
        waitFor(() -> text(R.id.tv_lesson_name).equals("刑法基础精讲") && checkBox().isChecked());
        assertEquals("第1节 刑法的概念", text(R.id.tv_catalog_name));
        // The total is the 60000 ms duration registered with ShadowMediaPlayer, which formats as
        // 00:01:00.
        assertEquals(FormatUtil.formatTime(60000), text(R.id.total_time));
        // Playing catalog 102 is recorded in the JSON that getUmengData returns.
        assertTrue(SPUtils.getUmengData().contains("\"catalogId\":102"));

        player.get().findViewById(R.id.iv_fast_forward).performClick();
        waitFor(() -> text(R.id.tv_catalog_name).equals("第2节 刑法的基本原则"));
        player.get().findViewById(R.id.iv_fast_back).performClick();
        waitFor(() -> text(R.id.tv_catalog_name).equals("第1节 刑法的概念"));
        // Back from the first entry wraps round to the last entry of the catalog, 第2节 侵犯财产罪.
        player.get().findViewById(R.id.iv_fast_back).performClick();
        waitFor(() -> text(R.id.tv_catalog_name).equals("第2节 侵犯财产罪") && checkBox().isChecked());

        // The service counts played time by the wall clock, in whole seconds.
        Thread.sleep(1100);
        // Unchecking the box pauses playback; settle lets the click's work finish before the
        // assertion.
        checkBox().performClick();
        TestSupport.settle();
        assertFalse(checkBox().isChecked());
        SeekBar bar = player.get().findViewById(R.id.process);
        bar.setProgress(30000);
        // Setting the progress alone does not seek; the seek happens in onStopTrackingTouch,
        // called directly as a finished drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> text(R.id.current_time).equals(FormatUtil.formatTime(30000)));
        checkBox().performClick();
        TestSupport.settle();
        assertTrue(checkBox().isChecked());
        // The second of play before the pause must reach the server as a learnSeconds of at least
        // 1 in the profile.
        waitFor(() -> TestSupport.profile().getAsJsonObject("userDetail").get("learnSeconds").getAsLong() >= 1);
    }

    /**
     * The notification's buttons reach the service as broadcasts.
     */
    @Test
    public void notificationButtonsStepPauseAndExit() {
        playFirstEntryOfLesson1();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 4 is the player's notification, polled together with the start of
        // playback.
        waitFor(() -> shadowOf(notifications).getNotification(4) != null && checkBox().isChecked());

        // NEXT_MUSIC, PAUSE_OR_START and EXIT are the actions the notification buttons send.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("NEXT_MUSIC"));
        waitFor(() -> text(R.id.tv_catalog_name).equals("第2节 刑法的基本原则"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("PAUSE_OR_START"));
        waitFor(() -> !checkBox().isChecked());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("PAUSE_OR_START"));
        waitFor(() -> checkBox().isChecked());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("EXIT"));
        waitFor(() -> !checkBox().isChecked());
        // After EXIT, notification 4 is gone as well as paused.
        assertNull(shadowOf(notifications).getNotification(4));
    }

    /**
     * Started at launch, the service keeps its player notification in the foreground; before any
     * track its buttons neither step, nor count time, and Exit takes the notification away.
     */
    @Test
    public void startedServiceIsForegroundAndItsButtonsWaitForATrack() {
        // Started on its own, with no player screen bound and no track loaded.
        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1);
        assertEquals(4, shadowOf(service.get()).getLastForegroundNotificationId());
        for (String action : new String[]{"NEXT_MUSIC", "LAST_MUSIC", "PAUSE_OR_START", "EXIT"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        }
        shadowOf(getMainLooper()).idle();
        // A startTime of -1 shows that no played time was counted; it is read by reflection.
        assertEquals(-1L, (long) ReflectionHelpers.getField(service.get(), "startTime"));
        // EXIT still took the service out of the foreground even though no track was playing.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        service.destroy();
    }

    /**
     * A new member of lesson 1 taps its first entry; the player screen that tap starts is opened,
     * and its forward button is tapped before the player is bound to the service.
     */
    private void playFirstEntryOfLesson1() {
        TestSupport.newUser();
        // Posts the order confirmation for lesson 1 with the new user's token.
        TestSupport.post("order/toConfirm.action", "lessonId", "1", "access_token", SPUtils.getToken());
        for (long catalogId : new long[]{102, 103, 113}) {
            // Gives each catalog id a 60000 ms track, keyed by the listen URL with the current
            // token, so the player's data source matches a registered entry.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.app-server.example:88/teacherLesson/"
                    + "listen.action?catelogId=" + catalogId + "&access_token=" + SPUtils.getToken()),
                    new ShadowMediaPlayer.MediaInfo(60000, 10));
        }
        detail = Robolectric.buildActivity(LessonDetailActivity.class, new Intent().putExtra("lessonId", 1L)).setup();
        ExpandableListView list = detail.get().findViewById(R.id.list_course_catelog);
        // The adapter is set only once the lesson has loaded from the server, so it is polled.
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Child 0 of group 0 is the first entry, and its online-play button starts
        // MusicPlayerActivity.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.iv_online_music).performClick();
        // nextActivity gives the Intent that the tap started; the activity is only created here,
        // so the next tap comes before binding.
        player = Robolectric.buildActivity(MusicPlayerActivity.class, nextActivity()).create();
        // A tap that comes before the service is bound is ignored.
        player.get().findViewById(R.id.iv_fast_forward).performClick();
        // Completes the lifecycle so the screen is visible and its later clicks go through the
        // service.
        player.start().postCreate(null).resume().visible();
    }

    private String text(int id) {
        return ((TextView) player.get().findViewById(id)).getText().toString();
    }

    private CheckBox checkBox() {
        return player.get().findViewById(R.id.cb_player_start);
    }
}
