package net.fennotra.fragments;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashSet;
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

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.login("13800000001", "123456");
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long clickItem(GridView grid, int position) {
        waitFor(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        return openedLesson();
    }

    private static long openedLesson() {
        Intent next = nextActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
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
        assertEquals(2, clickItem(free, 1));
        assertEquals("刑诉法基础班", ((TextView) free.getChildAt(1).findViewById(R.id.tv_free_class_name)).getText().toString());

        activity.findViewById(R.id.free_more).performClick();
        Intent more = nextActivity();
        assertEquals(MoreLessonActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("isFree", false));
        activity.findViewById(R.id.recommend_more).performClick();
        assertFalse(nextActivity().getBooleanExtra("isFree", true));
        assertOpens(R.id.search_bar, SearchResultActivity.class);
        assertOpens(R.id.iv_search, SearchResultActivity.class);

        // The bar's background fades in over the first 630 pixels of scroll.
        ScrollView scroller = activity.findViewById(R.id.scroller);
        scroller.scrollTo(0, 315);
        assertEquals(315, scroller.getScrollY());
        assertEquals(127, activity.findViewById(R.id.search_bar_back).getBackground().getAlpha());
        scroller.scrollTo(0, 700);
        assertEquals(700, scroller.getScrollY());
        assertEquals(255, activity.findViewById(R.id.search_bar_back).getBackground().getAlpha());
    }

    @Test
    public void bannerRotatesAndEachPageOpensItsLesson() {
        ViewPager banner = activity.findViewById(R.id.recommend_pager);
        // The pager gets its adapter once all three images are in; the roll advances it every 5 s.
        waitFor(() -> banner.getAdapter() != null && banner.getCurrentItem() == 1);
        assertEquals(3, banner.getChildCount());
        Set<Long> lessons = new HashSet<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            lessons.add(openedLesson());
        }
        assertEquals(Set.of(4L, 5L, 1L), lessons);
    }

    @Test
    public void recreatedByTheSystemTheHomeTabStillLoadsAndOpensScreens() {
        activity = controller.recreate().get();
        waitFor(() -> text(R.id.recommend_lesson_name).equals("刑法强化班"));
        assertOpens(R.id.search_bar, SearchResultActivity.class);
    }

    @Test
    public void categoryOpensTheTeacherTabOnThatSubject() {
        GridView categories = activity.findViewById(R.id.category_grid);
        ListView teachers = activity.findViewById(R.id.lv_teachers);
        // The teacher tab's first search (all six teachers and the footer) is in first.
        waitFor(() -> categories.getChildCount() == 8 && teachers.getAdapter() != null && teachers.getCount() == 7);
        // The fifth category is 民法, category id 5, taught only by teacher 4.
        categories.performItemClick(categories.getChildAt(4), 4, 0);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.teacher)).isChecked());
        assertEquals("民法", text(R.id.classification));
        waitFor(() -> teachers.getCount() == 2
                && teachers.getItemIdAtPosition(0) == 4);
    }
}
