/*
 * Each test registers a fresh user and builds the feedback screen. One test sends typed text and
 * checks the success toast, that the screen closes, and what the server stored last. The other
 * taps send on an empty field.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.settle;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import net.fennotra.R;
import net.fennotra.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BugReportActivityTest {

    private BugReportActivity report;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.newUser();
        report = Robolectric.buildActivity(BugReportActivity.class).setup().get();
    }

    @Test
    public void reportReachesTheServer() {
        // The nanoTime suffix makes the text unique, so lastBugReport cannot match a report left
        // by an earlier test.
        String content = "播放页面偶尔卡住 " + System.nanoTime();
        ((EditText) report.findViewById(R.id.et_content)).setText(content);
        report.findViewById(R.id.btn_send).performClick();
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(report.isFinishing());
        assertEquals(content, AppServer.lastBugReport());
    }

    @Test
    public void emptyReportIsNotSent() {
        report.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // With only one toast shown after a second of looper time, no reply toast followed the
        // prompt.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(report.isFinishing());
    }
}
