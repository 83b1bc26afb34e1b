/*
 * Follows the first course from the course list to its details. Once the detail request fills the
 * price, it checks the price, title, description and two syllabus groups. Buy shows the
 * subscription plans in subscribe_frame. Back then hides that frame and shows the details scroll
 * view again instead of leaving the screen.
 */
package com.app.spardhamantraacademy;

import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.spardhamantraacademy.Fragments.FragmentSubscribeNow;
import com.app.spardhamantraacademy.activities.ActivityCourseDetail;
import com.app.spardhamantraacademy.activities.ActivityCoursesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest extends PhoneTest {

    @Test
    public void detailsShowTheCourseAndBuyShowsThePlansUntilBack() {
        // The course screens need a logged-in user; the returned value is not used here.
        TestSupport.loggedIn();
        ActivityCoursesList list = Robolectric.buildActivity(ActivityCoursesList.class).setup().get();
        TestSupport.click(TestSupport.row((RecyclerView) list.findViewById(R.id.rvCoursesList), 0).findViewById(R.id.card_view_course_list));
        ActivityCourseDetail details = TestSupport.start(ActivityCourseDetail.class, TestSupport.nextStarted(list));

        TextView price = details.findViewById(R.id.tvPrice);
        // The price stays empty until the response arrives, so it marks when the other fields can
        // be checked.
        TestSupport.waitFor(() -> price.getText().length() > 0);
        assertEquals("Rs 4999", price.getText().toString());
        assertEquals("Civil Services Foundation", details.getSupportActionBar().getTitle().toString());
        assertEquals("Polity, history and geography for the preliminary examination.",
                ((TextView) details.findViewById(R.id.tvDesc)).getText().toString());
        assertEquals(2, ((ExpandableListView) details.findViewById(R.id.expLV)).getExpandableListAdapter().getGroupCount());

        TestSupport.click(details.findViewById(R.id.btnBuyCourse));
        TestSupport.waitFor(() -> details.getSupportFragmentManager().findFragmentById(R.id.subscribe_frame) instanceof FragmentSubscribeNow);
        assertTrue(details.findViewById(R.id.subscribe_frame).isShown());
        // While the plans are shown, back is expected to return to the details instead of
        // finishing the screen.
        details.onBackPressed();
        assertTrue(details.findViewById(R.id.scrollView).isShown());
        assertTrue(!details.findViewById(R.id.subscribe_frame).isShown());
    }
}
