/*
 * Tests the downloads screen, whose pager holds downloaded audio at page 0, downloaded texts at
 * page 1 and running or paused tasks at page 2. The checks run against the shared DownloadManager
 * and the files on disk. Tasks come either from taps on a lesson's catalog, which download from
 * the server, or from pausedTask. pausedTask adds a task keyed by user id, item id and kind, and
 * pauses it before it starts. Each check builds a new downloads screen through downloads(), so its
 * pages reflect the manager and disk at that moment; page() reads a page through the pager
 * adapter.
 */
package net.fennotra.activities;

import static android.os.Looper.getMainLooper;
import static net.fennotra.TestSupport.network;
import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.pausedTask;
import static net.fennotra.TestSupport.row;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.io.File;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.adapters.DownloadPagerAdapter;
import net.fennotra.fragments.DownloadingFragment;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.MD5Utils;
import net.fennotra.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {

    /**
     * Title of lesson 1; SPUtils builds the lesson's audio and text download folders from it.
     */
    private static final String LESSON = "刑法基础精讲";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Two entries of lesson 1 downloaded from the lesson screen, then listed, played and deleted.
     */
    @Test
    public void downloadedAudioIsListedPlayedFromTheDiskAndDeleted() {
        TestSupport.newUser();
        // Confirms an order for lesson 1 as the new user before the lesson screen is opened.
        TestSupport.post("order/toConfirm.action", "lessonId", "1", "access_token", SPUtils.getToken());
        // On Wi-Fi, downloads start straight away. The downloading-page test uses the mobile
        // network instead, where resuming a task first shows a confirmation popup.
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<LessonDetailActivity> detail = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent().putExtra("lessonId", 1L)).setup();
        ExpandableListView catalog = detail.get().findViewById(R.id.list_course_catelog);
        waitFor(() -> catalog.getExpandableListAdapter() != null);
        // Taps the download icon on the first two entries of the first catalog group. Each child
        // view is built only so it can be clicked.
        for (int child = 0; child < 2; child++) {
            catalog.getExpandableListAdapter().getChildView(0, child, false, null, catalog)
                    .findViewById(R.id.iv_download).performClick();
        }
        // Waits on the manager itself rather than on the screen: every task must reach FINISH
        // before the listing screens are opened.
        waitFor(() -> DownloadService.getDownloadManager().getAllTask().stream().allMatch(t -> t.getState() == DownloadManager.FINISH));
        detail.destroy();
        File folder = new File(SPUtils.getAudioDownloadPath(LESSON));
        File first = new File(folder, "第1节 刑法的概念.mp3");
        File second = new File(folder, "第2节 刑法的基本原则.mp3");

        // Two files of one lesson make a single row on the audio page.
        ListView lessons = page(downloads(), 0).findViewById(R.id.lv_downloaded);
        assertEquals(1, lessons.getAdapter().getCount());
        assertEquals("by  王建国", text(row(lessons, 0), R.id.tv_lesson_teacher_name));
        lessons.performItemClick(row(lessons, 0), 0, 0);
        ActivityController<AudioDownloadActivity> audio = Robolectric.buildActivity(AudioDownloadActivity.class, nextActivity()).setup();
        ListView files = audio.get().findViewById(R.id.lv_audio);
        assertEquals(2, files.getAdapter().getCount());
        assertEquals(first.getName(), text(row(files, 0), R.id.tv_mp3_name));

        for (File file : new File[]{first, second}) {
            // Registers each file path with the shadow MediaPlayer as 60000 ms long and prepared
            // after a 10 ms delay, so the player can open the files from disk.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 10));
        }
        shadowOf(getMainLooper()).idle();
        files.performItemClick(row(files, 0), 0, 0);
        ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class, nextActivity()).setup();
        View screen = player.get().getWindow().getDecorView();
        CheckBox playing = screen.findViewById(R.id.cb_player_start);
        waitFor(() -> text(screen, R.id.tv_catalog_name).equals(first.getName()) && playing.isChecked());
        // Fast forward moves on to the next file in the list, which is the second download.
        screen.findViewById(R.id.iv_fast_forward).performClick();
        waitFor(() -> text(screen, R.id.tv_catalog_name).equals(second.getName()));
        player.destroy();
        // Both plays are recorded in the stored statistics, each with the catalog id of its entry:
        // 102 and 103.
        String stats = SPUtils.getUmengData();
        assertTrue(stats, stats.contains("\"catalogId\":102,\"catalogName\":\"" + first.getName()));
        assertTrue(stats, stats.contains("\"catalogId\":103,\"catalogName\":\"" + second.getName()));

        // Deleting one file removes it from disk and from the list, but keeps the lesson.
        row(files, 1).findViewById(R.id.iv_mp3_delete).performClick();
        waitForToast("删除成功");
        assertFalse(second.exists());
        assertEquals(1, files.getAdapter().getCount());
        audio.destroy();

        lessons = page(downloads(), 0).findViewById(R.id.lv_downloaded);
        // Deleting the lesson on a new downloads screen removes its folder and every task in the
        // manager.
        row(lessons, 0).findViewById(R.id.iv_delete_image).performClick();
        assertEquals(0, lessons.getAdapter().getCount());
        assertFalse(folder.exists());
        assertTrue(DownloadService.getDownloadManager().getAllTask().isEmpty());
    }

    /**
     * Deleting lesson 1 in the audio tab leaves its downloaded text in the text tab.
     */
    @Test
    public void deletingALessonsAudioKeepsItsTexts() {
        TestSupport.newUser();
        TestSupport.post("order/toConfirm.action", "lessonId", "1", "access_token", SPUtils.getToken());
        network(ConnectivityManager.TYPE_WIFI);
        LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent().putExtra("lessonId", 1L)).setup().get();
        ExpandableListView catalog = detail.findViewById(R.id.list_course_catelog);
        waitFor(() -> catalog.getExpandableListAdapter() != null);
        catalog.getExpandableListAdapter().getChildView(0, 0, false, null, catalog).findViewById(R.id.iv_download).performClick();
        // Opens the text download list from the lesson screen and downloads its first text, so one
        // audio task and one text task exist.
        detail.findViewById(R.id.txt_download).performClick();
        ListView texts = Robolectric.buildActivity(TextDownloadActivity.class, nextActivity()).setup().get()
                .findViewById(R.id.lv_download_text);
        waitFor(() -> texts.getAdapter() != null);
        row(texts, 0).findViewById(R.id.iv_text_download).performClick();
        DownloadManager manager = DownloadService.getDownloadManager();
        // Checking the size as well keeps the wait from ending before the text task has been
        // added.
        waitFor(() -> manager.getAllTask().size() == 2 && manager.getAllTask().stream().allMatch(t -> t.getState() == DownloadManager.FINISH));

        ListView audio = page(downloads(), 0).findViewById(R.id.lv_downloaded);
        row(audio, 0).findViewById(R.id.iv_delete_image).performClick();
        // Deleting the audio leaves only the text task, which the text page still lists.
        assertEquals(1, manager.getAllTask().size());
        assertEquals(1, ((ListView) page(downloads(), 1).findViewById(R.id.lv_downloaded)).getAdapter().getCount());
    }

    /**
     * The downloading page keeps to the tasks whose keys hold the signed-in user's id.
     */
    @Test
    public void downloadingPageResumesAndDeletesOnlyThisUsersTasks() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.newUser();
        // This key is created while the first user is signed in. The second newUser call replaces
        // the stored token and user id, so from then on the key belongs to another user.
        String otherUsersKey = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), "102", "audio");
        pausedTask(SPUtils.getAudioDownloadPath(LESSON), "a.mp3", otherUsersKey, BaseHttpUtil.getCategoryDownloadUrl(102L, app));
        TestSupport.newUser();
        String first = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), "1", "text");
        String second = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), "2", "text");
        pausedTask(SPUtils.getTextDownloadPath(LESSON), "刑法讲义.pdf", first, BaseHttpUtil.getTextDownloadUrl(1L, app));
        pausedTask(SPUtils.getTextDownloadPath(LESSON), "刑法真题练习.txt", second, BaseHttpUtil.getTextDownloadUrl(2L, app));
        // On the mobile network, resuming a task needs the popup confirmation below.
        network(ConnectivityManager.TYPE_MOBILE);

        DownLoadActivity activity = downloads();
        activity.findViewById(R.id.rb_downloading).performClick();
        shadowOf(getMainLooper()).idle();
        View page = page(activity, 2);
        ListView tasks = page.findViewById(R.id.lv_downloading);
        // Only the current user's two text tasks are listed, not the other user's audio task.
        assertEquals(2, tasks.getAdapter().getCount());
        View row = row(tasks, 0);
        assertEquals("暂停中", text(row, R.id.iv_download_status));
        assertEquals("刑法讲义.pdf", text(row, R.id.tv_lesson_title));

        row.findViewById(R.id.iv_download_status).performClick();
        // The positive choice in the popup confirms downloading over the mobile network.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.positive_choice).performClick();
        waitFor(() -> text(row, R.id.iv_download_status).equals("下载完成"));
        // 607 bytes is the length of the file the server sends for text 1.
        assertEquals(607, new File(SPUtils.getTextDownloadPath(LESSON), "刑法讲义.pdf").length());

        row(tasks, 1).findViewById(R.id.iv_delete_task).performClick();
        assertEquals(1, tasks.getAdapter().getCount());
        // Deleting a row also removes the task from the manager, so its key finds nothing.
        assertNull(DownloadService.getDownloadManager().getDownloadInfo(second));

        // Opened again, the page counts the downloaded file; 250 free blocks of 4096 bytes remain.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        DownLoadActivity again = downloads();
        again.findViewById(R.id.rb_downloading).performClick();
        shadowOf(getMainLooper()).idle();
        // 607B matches the one finished file. The available figure is 250 blocks times 4096 bytes,
        // which is 1,024,000 bytes, or 1000.0K at 1024 bytes per K.
        assertEquals("\u5df2\u4f7f\u7528607B/\u53ef\u75281000.0K", text(page(again, 2), R.id.tv_storage_size));
    }

    /**
     * A row reused for another task keeps showing that task's status; the page the system restores
     * after a rotation still lists the tasks.
     */
    @Test
    public void reusedDownloadingRowsShowTheirOwnTasksAndThePageSurvivesRotation() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.newUser();
        String first = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), "1", "text");
        pausedTask(SPUtils.getTextDownloadPath(LESSON), "刑法讲义.pdf", first, BaseHttpUtil.getTextDownloadUrl(1L, app));
        pausedTask(SPUtils.getTextDownloadPath(LESSON), "刑法真题练习.txt",
                MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), "2", "text"), BaseHttpUtil.getTextDownloadUrl(2L, app));
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<DownLoadActivity> controller = Robolectric.buildActivity(DownLoadActivity.class).setup();
        controller.get().findViewById(R.id.rb_downloading).performClick();
        shadowOf(getMainLooper()).idle();
        ListView tasks = page(controller.get(), 2).findViewById(R.id.lv_downloading);
        View row = row(tasks, 0);
        // On Wi-Fi, the status tap starts the first task at once. The same row view is then
        // rebound to the second, paused task.
        row.findViewById(R.id.iv_download_status).performClick();
        tasks.getAdapter().getView(1, row, tasks);
        waitFor(() -> DownloadService.getDownloadManager().getDownloadInfo(first).getState() == DownloadManager.FINISH);
        // settle gives the finished task's last updates a second to arrive. They must not reach
        // the row, which now shows the second task.
        TestSupport.settle();
        assertEquals("暂停中", text(row, R.id.iv_download_status));
        tasks.getAdapter().getView(0, row, tasks);
        assertEquals("下载完成", text(row, R.id.iv_download_status));

        // recreate rebuilds the activity as after a rotation, and the fragment manager restores
        // the pages.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        // Finding the fragment through the fragment manager checks the instance the system
        // restored, not one reached through the pager adapter.
        View restored = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DownloadingFragment).findAny().get().getView();
        assertEquals("刑法真题练习.txt", text(row(restored.findViewById(R.id.lv_downloading), 0), R.id.tv_lesson_title));
    }

    private static DownLoadActivity downloads() {
        return Robolectric.buildActivity(DownLoadActivity.class).setup().get();
    }

    private static View page(DownLoadActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.vp_downLoad);
        // getView is null until the fragment has created its view. This is why the downloading
        // tests select that tab and run the looper before reading page 2.
        return ((DownloadPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String text(View view, int id) {
        // Fails with a ClassCastException if the view with this id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
