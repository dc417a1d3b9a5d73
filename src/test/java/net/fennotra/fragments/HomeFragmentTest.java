/*
 * Exercises the home tab of IndexActivity against the local test server after a login:
 * recommendations, free lessons, the rotating banner, the search bar fade, categories and
 * recreation by the system. Helpers find the HomeFragment once its view exists, pass it index
 * replies through its private handler as the network code would, and click grid items to read the
 * intent each click starts. Lessons are identified by the lessonId extra of each
 * LessonDetailActivity intent, so assertions check the ids in the served data rather than
 * positions. Reflection reaches fields the fragment does not expose: its handler, the banner lists
 * and the rolling thread.
 */
package net.fennotra.fragments;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.activities.IndexActivity;
import net.fennotra.activities.LessonDetailActivity;
import net.fennotra.activities.MoreLessonActivity;
import net.fennotra.activities.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Kept so that tests can destroy or recreate the activity.
     */
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.login("13800000001", "123456");
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
    }

    private HomeFragment home() {
        // A one-element array lets the lambda pass the fragment out: peek stores each match as
        // findAny reaches it.
        HomeFragment[] home = new HomeFragment[1];
        // Waits for a HomeFragment whose view has been inflated, because the fragment can be
        // attached before its view exists.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment && f.getView() != null).peek(f -> home[0] = (HomeFragment) f)
                .findAny().isPresent());
        return home[0];
    }

    /** Hands the home screen an index reply as BaseHttpUtil would. */
    private static void reply(HomeFragment home, JsonObject json) {
        ((Handler) ReflectionHelpers.getField(home, "mHandler")).obtainMessage(2, json.toString()).sendToTarget();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long clickItem(GridView grid, int position) {
        // Grid children appear only after layout, so the click waits until that position has a
        // view.
        waitFor(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        return openedLesson();
    }

    private static long openedLesson() {
        Intent next = nextActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra yields -1, so a click that sends no id fails the comparison.
        return next.getLongExtra("lessonId", -1);
    }

    private void assertOpens(int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        assertEquals(screen.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void recommendationsOpenTheirLessonsAndSearchBarFadesIn() {
        // The first recommended lesson (4) is the large picture; the grid starts at the second (3).
        waitFor(() -> text(R.id.recommend_lesson_name).equals("刑法强化班"));
        assertEquals("￥399", text(R.id.recommend_lesson_price));
        assertEquals("66人在学", text(R.id.study_person_number));
        activity.findViewById(R.id.recommend_pic_image).performClick();
        assertEquals(4, openedLesson());
        GridView recommended = activity.findViewById(R.id.recommend_classes_grid);
        assertEquals(5, recommended.getAdapter().getCount());
        assertEquals(3, clickItem(recommended, 0));
        assertEquals(5, clickItem(recommended, 1));

        GridView free = activity.findViewById(R.id.free_classes_grid);
        assertEquals(3, free.getAdapter().getCount());
        // Free grid position 1 opens lesson 2, and that cell shows the lesson's name.
        assertEquals(2, clickItem(free, 1));
        assertEquals("刑诉法基础班", ((TextView) free.getChildAt(1).findViewById(R.id.tv_free_class_name)).getText().toString());

        activity.findViewById(R.id.free_more).performClick();
        Intent more = nextActivity();
        assertEquals(MoreLessonActivity.class.getName(), more.getComponent().getClassName());
        // Both "more" links open the same screen and differ only in the isFree extra; each default
        // passed to getBooleanExtra is the opposite of the expected value, so a missing extra
        // fails.
        assertTrue(more.getBooleanExtra("isFree", false));
        activity.findViewById(R.id.recommend_more).performClick();
        assertFalse(nextActivity().getBooleanExtra("isFree", true));
        assertOpens(R.id.search_bar, SearchResultActivity.class);
        assertOpens(R.id.iv_search, SearchResultActivity.class);

        // The bar's background fades in over the first 630 pixels of scroll.
        ScrollView scroller = activity.findViewById(R.id.scroller);
        // Halfway through the 630-pixel range: 315 of 630 is half of 255, 127.5, which shows as
        // 127.
        scroller.scrollTo(0, 315);
        // Checks that the scroll really moved, since a ScrollView clamps scrollTo to its content
        // height.
        assertEquals(315, scroller.getScrollY());
        assertEquals(127, activity.findViewById(R.id.search_bar_back).getBackground().getAlpha());
        // Beyond 630 pixels the alpha stays at the full 255.
        scroller.scrollTo(0, 700);
        assertEquals(700, scroller.getScrollY());
        assertEquals(255, activity.findViewById(R.id.search_bar_back).getBackground().getAlpha());
    }

    @Test
    public void bannerRotatesAndEachPageOpensItsLesson() {
        ViewPager banner = activity.findViewById(R.id.recommend_pager);
        // The pager gets its adapter once all three images are in; the roll advances it every 5 s.
        waitFor(() -> banner.getAdapter() != null && banner.getCurrentItem() == 1);
        // Three pages, one per banner image; the pages are not expected in a fixed order, so the
        // opened lessons are gathered in a set.
        assertEquals(3, banner.getChildCount());
        Set<Long> lessons = new HashSet<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            lessons.add(openedLesson());
        }
        assertEquals(Set.of(4L, 5L, 1L), lessons);

        // A reply whose third banner image is missing: the pager shows the two that arrive.
        HomeFragment home = home();
        // A real index reply is fetched, and the recommendPic of the third banner entry in its
        // first list item is pointed at an image path that does not load.
        JsonObject index = TestSupport.post("index/getIndex.action");
        index.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("recDatas").get(2).getAsJsonObject()
                .addProperty("recommendPic", "img/none.png");
        reply(home, index);
        // The list object is read only once, so the wait relies on the fragment bringing this same
        // list down to two entries.
        List<?> shown = ReflectionHelpers.getField(home, "recommendDatas");
        waitFor(() -> shown.size() == 2);
        // settle lets the pager rebuild its pages before they are clicked.
        TestSupport.settle();
        lessons.clear();
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            lessons.add(openedLesson());
        }
        assertEquals(Set.of(4L, 5L), lessons);
    }

    @Test
    public void bannerImagesThatArriveAfterTheScreenIsGoneDoNotCrashTheApp() {
        HomeFragment home = home();
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.recommend_pager)).getAdapter() != null);
        // Leaving stops the roll; the late reply below starts it again.
        controller.destroy();
        // A default uncaught-exception handler records any crash on a background thread, which
        // would otherwise not fail this test.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            reply(home, TestSupport.post("index/getIndex.action"));
            List<?> images = ReflectionHelpers.getField(home, "roingImages");
            // Waits until a crash is caught, or until the roll has restarted and all three images
            // are in, and then requires that no crash occurred.
            waitFor(() -> crash[0] != null || ReflectionHelpers.getField(home, "rollingThread") != null && images.size() == 3);
            assertNull(crash[0]);
        } finally {
            // The earlier handler is restored and the restarted rolling thread interrupted, so
            // neither outlives this test.
            Thread.setDefaultUncaughtExceptionHandler(before);
            ((Thread) ReflectionHelpers.getField(home, "rollingThread")).interrupt();
        }
    }

    @Test
    public void recreatedByTheSystemTheHomeTabStillLoadsAndOpensScreens() {
        // recreate destroys and rebuilds the activity as the system would; the field takes the new
        // instance so that text() reads its views.
        activity = controller.recreate().get();
        waitFor(() -> text(R.id.recommend_lesson_name).equals("刑法强化班"));
        assertOpens(R.id.search_bar, SearchResultActivity.class);
        // A category still opens the teacher tab shown after the recreate.
        GridView categories = activity.findViewById(R.id.category_grid);
        // All eight category cells must be laid out before the fifth one can be clicked.
        waitFor(() -> categories.getChildCount() == 8);
        // Position 4 is the fifth category; the item id passed with the click is 0.
        categories.performItemClick(categories.getChildAt(4), 4, 0);
        assertEquals("民法", text(R.id.classification));
    }

    @Test
    public void categoryOpensTheTeacherTabOnThatSubject() {
        GridView categories = activity.findViewById(R.id.category_grid);
        ListView teachers = activity.findViewById(R.id.lv_teachers);
        // The teacher tab's first search (all six teachers and the footer) is in first.
        waitFor(() -> categories.getChildCount() == 8 && teachers.getAdapter() != null && teachers.getCount() == 7);
        // The fifth category is 民法, category id 5, taught only by teacher 4.
        categories.performItemClick(categories.getChildAt(4), 4, 0);
        // The index pager moves to page 1 and the teacher radio button is checked, so the category
        // switches tabs rather than starting a screen.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.teacher)).isChecked());
        assertEquals("民法", text(R.id.classification));
        // A count of two means one teacher plus the footer, and that teacher must be teacher 4.
        waitFor(() -> teachers.getCount() == 2
                && teachers.getItemIdAtPosition(0) == 4);
    }
}
