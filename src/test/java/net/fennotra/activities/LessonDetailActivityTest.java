/*
 * Tests the lesson detail screen under Robolectric against the test server for three kinds of
 * user: a new user joining a free lesson, a member downloading audio over Wi-Fi and over mobile
 * data, and a visitor of a paid lesson. Each test opens the screen through open, which builds it
 * with a lessonId extra and waits until the catalog list has an adapter. Catalog rows are built
 * straight from that adapter. Download tasks are looked up in the download manager under the same
 * key the app builds from user id, catalog id and "audio".
 */
package net.fennotra.activities;

import static android.os.Looper.getMainLooper;
import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static net.fennotra.TestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.io.File;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.domains.LessonCatalog;
import net.fennotra.utils.MD5Utils;
import net.fennotra.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {

    private ActivityController<LessonDetailActivity> controller;
    private LessonDetailActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // controller is set by open, which every test calls first.
        controller.destroy();
        // Runs work the screen posted during destroy before the next test starts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void joiningAFreeLessonMakesEveryEntryPlayableAndOpensTexts() {
        TestSupport.newUser();
        open(1L);
        assertEquals("免费", text(R.id.price));
        assertEquals("参与该课程", text(R.id.buy_course));

        activity.findViewById(R.id.buy_course).performClick();
        waitForToast("参与成功");
        assertEquals("已参与该课程", text(R.id.buy_course));

        // The second entry of the first chapter is no preview: only members can play it.
        child(0, 1).findViewById(R.id.iv_online_music).performClick();
        assertEquals(MusicPlayerActivity.class.getName(), nextActivity().getComponent().getClassName());

        activity.findViewById(R.id.txt_download).performClick();
        Intent texts = nextActivity();
        assertEquals(TextDownloadActivity.class.getName(), texts.getComponent().getClassName());
        assertEquals(1L, texts.getLongExtra("lessonId", -1));
        assertEquals("刑法基础精讲", texts.getStringExtra("lessonName"));
    }

    @Test
    public void memberDownloadsAudioAtOnceOnWifiAndAfterConfirmingOnMobile() {
        TestSupport.newUser();
        // Buys lesson 1 directly on the server, so the user is already a member when the screen
        // loads.
        TestSupport.post("order/toConfirm.action", "lessonId", "1", "access_token", SPUtils.getToken());
        open(1L);
        String folder = SPUtils.getAudioDownloadPath("刑法基础精讲");

        // Sets the connection type the screen reads before it decides whether to ask for
        // confirmation.
        network(ConnectivityManager.TYPE_WIFI);
        child(0, 0).findViewById(R.id.iv_download).performClick();
        // Entry (0, 0) of lesson 1 downloads under catalog id 102, and entry (0, 1) under 103.
        waitFor(() -> task(102L) != null && task(102L).getState() == DownloadManager.FINISH);
        assertTrue(new File(folder, "第1节 刑法的概念.mp3").length() > 0);
        // A second click on a finished entry only shows a toast.
        child(0, 0).findViewById(R.id.iv_download).performClick();
        waitForToast("已下载完成");

        network(ConnectivityManager.TYPE_MOBILE);
        child(0, 1).findViewById(R.id.iv_download).performClick();
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        assertEquals("当前非WIFI网络，是否继续下载？",
                ((TextView) dialog.getContentView().findViewById(R.id.alert_message)).getText().toString());
        // No task exists until the dialog is confirmed.
        assertNull(task(103L));
        dialog.getContentView().findViewById(R.id.positive_choice).performClick();
        waitFor(() -> task(103L) != null && task(103L).getState() == DownloadManager.FINISH);
        assertTrue(new File(folder, "第2节 刑法的基本原则.mp3").length() > 0);
    }

    /**
     * Lesson 4: four chapters, entries grouped by pId; a visitor has the preview entry only.
     */
    @Test
    public void visitorOfAPaidLessonGetsOnlyThePreviewAndIsSentToPay() {
        TestSupport.newUser();
        open(4L);
        // The same adapter object is kept while "more" is expanded: its group count goes from 2 to
        // 4.
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_catalog_more).getVisibility());
        assertEquals(2, adapter.getGroupCount());
        // Only two groups are shown at first, and the second of them starts expanded.
        assertTrue(list().isGroupExpanded(1));
        activity.findViewById(R.id.layout_catalog_more).performClick();
        assertEquals(4, adapter.getGroupCount());
        assertEquals("收回", text(R.id.tv_catalog_more));
        assertEquals("第三章 罪数", ((LessonCatalog) adapter.getGroup(2)).getName());
        assertEquals(2, adapter.getChildrenCount(2));
        assertEquals("第2节 牵连犯", ((LessonCatalog) adapter.getChild(2, 1)).getName());

        // Four refused actions follow: two plays of non-preview entries, one download and the text
        // download. Each shows a toast and starts nothing.
        child(0, 1).findViewById(R.id.iv_online_music).performClick();
        child(1, 0).findViewById(R.id.iv_online_music).performClick();
        child(0, 0).findViewById(R.id.iv_download).performClick();
        activity.findViewById(R.id.txt_download).performClick();
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("请先参与课程", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(task(402L));

        // Entry (0, 0) is the preview, so even a visitor can play it.
        child(0, 0).findViewById(R.id.iv_online_music).performClick();
        assertEquals(MusicPlayerActivity.class.getName(), nextActivity().getComponent().getClassName());

        activity.findViewById(R.id.buy_course).performClick();
        Intent pay = nextActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(4L, pay.getLongExtra("lessonId", -1));
    }

    private void open(long lessonId) {
        controller = Robolectric.buildActivity(LessonDetailActivity.class, new Intent().putExtra("lessonId", lessonId)).setup();
        activity = controller.get();
        // The catalog arrives asynchronously, and child and list need the adapter.
        waitFor(() -> list().getExpandableListAdapter() != null);
    }

    private ExpandableListView list() {
        return activity.findViewById(R.id.list_course_catelog);
    }

    private View child(int group, int child) {
        // No view is passed for reuse, so the adapter builds the row afresh.
        return list().getExpandableListAdapter().getChildView(group, child, false, null, list());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DownloadInfo task(Long catalogId) {
        // Builds the same key the app uses for an audio download, so the task is found or null.
        String key = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), String.valueOf(catalogId), "audio");
        return DownloadService.getDownloadManager().getDownloadInfo(key);
    }
}
