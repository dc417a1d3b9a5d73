/*
 * Tests the text download screen of lesson 1 and its link to the downloads screen. Tasks are
 * looked up in the DownloadManager by a key built from the user id, the file id and "text". The
 * same key is built for a seeded paused task and for a fresh one, so both name the task behind a
 * given row. Files land in the text download folder named after the lesson, and a finished text
 * opens in a viewer through an ACTION_VIEW intent.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.row;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.io.File;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.adapters.DownloadPagerAdapter;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.MD5Utils;
import net.fennotra.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextDownloadActivityTest {

    /**
     * The lesson name picks the download folder, so open and the file checks must use the same
     * value.
     */
    private static final String LESSON = "刑法基础精讲";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * A text of lesson 1 is downloaded, opened, and found again from the downloads screen; once its
     * cache entry is gone it no longer opens.
     */
    @Test
    public void downloadedTextOpensInAViewerAndIsListedAsDownloaded() {
        TestSupport.newUser();
        ListView list = open().findViewById(R.id.lv_download_text);
        waitFor(() -> list.getAdapter() != null);
        // Lesson 1 has two texts: row 0 is file 1, the pdf, and row 1 is file 2, the txt.
        assertEquals(2, list.getAdapter().getCount());
        // Before any download, a tap on a row only shows the download-first toast.
        list.performItemClick(row(list, 0), 0, 0);
        waitForToast("暂不支持在线预览，请先下载");

        row(list, 0).findViewById(R.id.iv_text_download).performClick();
        // Waits for the task to exist and to reach FINISH. The 607-byte size then shows the whole
        // file was written.
        waitFor(() -> task(1L) != null && task(1L).getState() == DownloadManager.FINISH);
        File pdf = new File(SPUtils.getTextDownloadPath(LESSON), "刑法讲义.pdf");
        assertEquals(607, pdf.length());
        // A download tap on a finished text does not start it again; it says the text is already
        // downloaded.
        row(list, 0).findViewById(R.id.iv_text_download).performClick();
        waitForToast("已下载完成");
        list.performItemClick(row(list, 0), 0, 0);
        assertViewerOf(pdf, nextActivity());

        DownLoadActivity downloads = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        ViewPager pager = downloads.findViewById(R.id.vp_downLoad);
        // Page 1 of the pager holds the downloaded lessons. The fragment's view is read directly,
        // so setup must already have created it.
        ListView lessons = ((DownloadPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.lv_downloaded);
        assertEquals(1, lessons.getAdapter().getCount());
        lessons.performItemClick(row(lessons, 0), 0, 0);
        Intent downloaded = nextActivity();
        assertEquals(TextDownloadedActivity.class.getName(), downloaded.getComponent().getClassName());
        ListView texts = Robolectric.buildActivity(TextDownloadedActivity.class, downloaded).setup().get()
                .findViewById(R.id.lv_text);
        assertEquals(1, texts.getAdapter().getCount());
        assertEquals("刑法讲义.pdf", ((TextView) row(texts, 0).findViewById(R.id.tv_text_name)).getText().toString());
        row(texts, 0).performClick();
        assertViewerOf(pdf, nextActivity());

        // Without its cache entry the finished text is not opened.
        AppCacheUtils.getInstance(new File(SPUtils.getDownloadInfoPath())).put(task(1L).getTaskKey(), null);
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("暂不支持在线预览，请先下载", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A download left paused (state 3) is taken up again from the list.
     */
    @Test
    public void pausedTextDownloadIsResumed() {
        TestSupport.newUser();
        // The key matches what task(2L) builds, so the seeded paused task is the one that row 1
        // shows.
        String key = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), "2", "text");
        TestSupport.pausedTask(SPUtils.getTextDownloadPath(LESSON), "刑法真题练习.txt", key,
                BaseHttpUtil.getTextDownloadUrl(2L, RuntimeEnvironment.getApplication()));
        ListView list = open().findViewById(R.id.lv_download_text);
        waitFor(() -> list.getAdapter() != null);
        // Row 1's download button resumes the paused task, and the finished file must reach 102
        // bytes.
        row(list, 1).findViewById(R.id.iv_text_download).performClick();
        waitForToast("正在下载");
        waitFor(() -> task(2L).getState() == DownloadManager.FINISH);
        assertEquals(102, new File(SPUtils.getTextDownloadPath(LESSON), "刑法真题练习.txt").length());
    }

    /**
     * Opens the screen with the extras the lesson screen gives it.
     */
    private TextDownloadActivity open() {
        // lessonId 1 and the lesson name decide which texts are listed and where they are saved.
        // The teacher name and image address are passed along as the lesson screen passes them.
        Intent intent = new Intent().putExtra("lessonId", 1L).putExtra("lessonName", LESSON)
                .putExtra("teacherName", "王建国").putExtra("imageUrl", "http://www.courses.example:88/img/teacher1.png");
        return Robolectric.buildActivity(TextDownloadActivity.class, intent).setup().get();
    }

    private static DownloadInfo task(Long fileId) {
        // File ids go into the key as strings, so 1L gives "1", the same form used in the key
        // pausedTask was given for file 2.
        String key = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), String.valueOf(fileId), "text");
        return DownloadService.getDownloadManager().getDownloadInfo(key);
    }

    private static void assertViewerOf(File file, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        // The only text opened in these tests is the pdf, so the expected type is fixed.
        assertEquals("application/pdf", intent.getType());
    }
}
