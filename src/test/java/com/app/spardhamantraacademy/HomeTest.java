/*
 * Tests the home page of the main screen for the account "Ravi Kumar". It expects 3 courses, 2
 * free videos and 3 slider pages once the portal has replied, checks that each tile or link starts
 * the expected screen with the expected extras, and checks how a course row is routed by
 * subscription. home() builds a fresh main screen for the logged-in number. tap() clicks one view
 * inside a list row and returns the intent the main screen started. After TestSupport.paid changes
 * a subscription on the portal, home() must be called again so a new screen loads the new state.
 */
package com.app.spardhamantraacademy;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.app.spardhamantraacademy.activities.ActivityCourseDetail;
import com.app.spardhamantraacademy.activities.ActivityCoursesList;
import com.app.spardhamantraacademy.activities.ActivityMiscellaneous;
import com.app.spardhamantraacademy.activities.CourseActivity;
import com.app.spardhamantraacademy.activities.ExamsActivity;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.SearchActivity;
import com.app.spardhamantraacademy.activities.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PhoneTest {
    private String userId;
    private NavigationDrawerActivity main;

    @Before
    public void setUp() {
        // The account id is kept so that tests can mark courses as paid for this user.
        userId = TestSupport.account("Ravi", "Kumar", "9876543210");
    }

    private void home() {
        // Replaces main, so later tap calls act on the newest screen rather than on one built
        // before a subscription changed.
        main = TestSupport.mainScreen("9876543210");
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // The started intent names its target component, so the check compares class names.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private Intent tap(int listId, int position, int viewId) {
        RecyclerView list = main.findViewById(listId);
        // row(list, position) returns the row view at that adapter position; clicking a child
        // inside it is what the row's listener reacts to.
        TestSupport.click(TestSupport.row(list, position).findViewById(viewId));
        return TestSupport.nextStarted(main);
    }

    @Test
    public void homeShowsCoursesFreeVideosSliderAndTilesThatOpenTheirScreens() {
        home();
        RecyclerView courses = main.findViewById(R.id.rvCourse);
        RecyclerView freeVideos = main.findViewById(R.id.rvFreeVideos);
        // The adapters are set only after the portal replies, so the test waits for both before
        // counting rows.
        TestSupport.waitFor(() -> courses.getAdapter() != null && freeVideos.getAdapter() != null);
        assertEquals(3, courses.getAdapter().getItemCount());
        assertEquals(2, freeVideos.getAdapter().getItemCount());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());

        // The three miscellaneous tiles open the same screen and differ only in "CalledFrom": row
        // 0 gives current_affairs, row 1 downloads and row 2 interviews.
        Intent tile = tap(R.id.rvMiscellaneous, 0, R.id.layout_main);
        assertOpens(ActivityMiscellaneous.class, tile);
        assertEquals("current_affairs", tile.getStringExtra("CalledFrom"));
        assertEquals("downloads", tap(R.id.rvMiscellaneous, 1, R.id.layout_main).getStringExtra("CalledFrom"));
        assertEquals("interviews", tap(R.id.rvMiscellaneous, 2, R.id.layout_main).getStringExtra("CalledFrom"));
        TestSupport.click(main.findViewById(R.id.llExam));
        assertOpens(ExamsActivity.class, TestSupport.nextStarted(main));
        TestSupport.click(main.findViewById(R.id.edt_search));
        assertOpens(SearchActivity.class, TestSupport.nextStarted(main));
        TestSupport.click(main.findViewById(R.id.txt_course));
        assertOpens(ActivityCoursesList.class, TestSupport.nextStarted(main));
        TestSupport.click(main.findViewById(R.id.tvVideos));
        Intent featured = TestSupport.nextStarted(main);
        assertOpens(CourseActivity.class, featured);
        // The featured-videos link reuses the course screen and marks its source with "key_from"
        // set to "feature".
        assertEquals("feature", featured.getStringExtra("key_from"));
    }

    @Test
    public void aFreeOrSubscribedCourseOpensItsVideosAndAnUnsubscribedOneItsDetails() {
        home();
        // Row 0 is a course this user has not paid for, so it opens its details; row 1 is free, so
        // it opens its videos straight away and carries its subject name.
        assertOpens(ActivityCourseDetail.class, tap(R.id.rvCourse, 0, R.id.layout_main));
        Intent free = tap(R.id.rvCourse, 1, R.id.layout_main);
        assertOpens(VideoListActivity.class, free);
        assertEquals("General Knowledge Basics", free.getStringExtra("key_subject_name"));

        // Once course "1" is paid, a newly built home page sends row 0 to its videos instead of
        // its details.
        TestSupport.paid(userId, "1");
        home();
        assertOpens(VideoListActivity.class, tap(R.id.rvCourse, 0, R.id.layout_main));
    }

    @Test
    public void thePaidCoursesListShowsTheUnsubscribedOnesOrItsEmptyLabel() {
        TestSupport.logIn("9876543210");
        ActivityCoursesList list = Robolectric.buildActivity(ActivityCoursesList.class).setup().get();
        RecyclerView courses = list.findViewById(R.id.rvCoursesList);
        TestSupport.waitFor(() -> courses.getAdapter() != null);
        // With nothing paid, two of the three courses are listed; after courses "1" and "3" are
        // paid, a new list shows only its empty label.
        assertEquals(2, courses.getAdapter().getItemCount());

        TestSupport.paid(userId, "1");
        TestSupport.paid(userId, "3");
        ActivityCoursesList none = Robolectric.buildActivity(ActivityCoursesList.class).setup().get();
        // The label's visibility is decided after the portal reply, so the test polls for it.
        TestSupport.waitFor(() -> none.findViewById(R.id.tvLable).isShown());
    }
}
