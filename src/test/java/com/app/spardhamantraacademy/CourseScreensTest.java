/*
 * Covers CourseActivity in the modes chosen by its key_from extra, and the screens it leads to.
 * Feature and recent modes each list two videos, and a featured row opens VideoDetailActivity. In
 * course mode, for a user marked paid with "3", it lists three courses, searches them and opens
 * one course. The course's subject grid, video list and full description are then checked.
 * StudyPlanActivity is checked on its own with a study-plan JSON array in its extras.
 */
package com.app.spardhamantraacademy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.Subjects;
import com.app.spardhamantraacademy.activities.CourseActivity;
import com.app.spardhamantraacademy.activities.CourseDetailActivity;
import com.app.spardhamantraacademy.activities.CourseDetailDescriptionActivity;
import com.app.spardhamantraacademy.activities.StudyPlanActivity;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;
import com.app.spardhamantraacademy.activities.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest extends PhoneTest {


    /**
     * Builds the screen directly from an intent, so only key_from decides the mode.
     */
    private static CourseActivity courseScreen(String mode) {
        return Robolectric.buildActivity(CourseActivity.class,
                new Intent().putExtra("key_from", mode)).setup().get();
    }

    private static RecyclerView listOf(CourseActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_courses);
        // Waits for the adapter to be set and to hold the exact count, so it also waits out a list
        // still showing an earlier result.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void featuredAndFreeVideoModesListTheirVideos() {
        TestSupport.loggedIn();
        CourseActivity featured = courseScreen("feature");
        // Row 1 of the two featured videos opens the video detail screen.
        TestSupport.click(TestSupport.row(listOf(featured, 2), 1).findViewById(R.id.card_view_course_list));
        assertEquals(VideoDetailActivity.class.getName(), TestSupport.nextStarted(featured).getComponent().getClassName());
        // Recent mode is checked only for its count.
        listOf(courseScreen("recent"), 2);
    }

    @Test
    public void courseModeSearchesAndACourseShowsItsSubjectsVideosAndDescription() {
        TestSupport.paid(TestSupport.loggedIn(), "3");
        CourseActivity courses = courseScreen("course");
        listOf(courses, 3);
        ((EditText) courses.findViewById(R.id.edt_search)).setText("zzz");
        TestSupport.click(courses.findViewById(R.id.img_search_result));
        TestSupport.waitFor(() -> courses.findViewById(R.id.txt_no_record).isShown());
        ((EditText) courses.findViewById(R.id.edt_search)).setText("bank");
        TestSupport.click(courses.findViewById(R.id.img_search_result));
        TestSupport.click(TestSupport.row(listOf(courses, 1), 0).findViewById(R.id.card_view_course_list));

        CourseDetailActivity course = TestSupport.start(CourseDetailActivity.class, TestSupport.nextStarted(courses));
        assertEquals("Banking Aptitude", ((TextView) course.findViewById(R.id.tv_course_title)).getText().toString());
        GridView subjects = course.findViewById(R.id.grid_view_subject);
        TestSupport.waitFor(() -> subjects.getChildCount() > 0);
        assertEquals(4, subjects.getAdapter().getCount());
        // Getting position 1 with position 0's view as convertView checks that a reused view is
        // rebound to the new subject's name.
        View reused = subjects.getAdapter().getView(1, subjects.getAdapter().getView(0, null, subjects), subjects);
        assertEquals(((Subjects) subjects.getAdapter().getItem(1)).getSubject_name(),
                ((TextView) reused.findViewById(R.id.tv_course_title)).getText().toString());
        // The first subject opens VideoListActivity with its name in key_subject_name.
        TestSupport.click(subjects.getChildAt(0).findViewById(R.id.card_view_subject));
        Intent videos = TestSupport.nextStarted(course);
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("Indian Polity", videos.getStringExtra("key_subject_name"));
        // Starting that intent lists the subject's single video.
        RecyclerView list = TestSupport.start(VideoListActivity.class, videos).findViewById(R.id.recycler_view_video);
        assertEquals("Percentages", ((TextView) TestSupport.row(list, 0).findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());

        // View more opens the course's full description.
        TestSupport.click(course.findViewById(R.id.tv_view_more));
        CourseDetailDescriptionActivity description = TestSupport.start(CourseDetailDescriptionActivity.class, TestSupport.nextStarted(course));
        assertEquals("Quantitative aptitude and reasoning for bank examinations.",
                ((TextView) description.findViewById(R.id.tv_course_description)).getText().toString());
    }

    @Test
    public void theStudyPlanShowsItsPlanOrItsNoPlanText() {
        // The plan text comes from the studyplan field of the array's first element, and the title
        // is built from key_video_title.
        StudyPlanActivity plan = Robolectric.buildActivity(StudyPlanActivity.class, new Intent()
                .putExtra("key_video_title", "Polity").putExtra("key_study_plan", "[{\"studyplan\":\"Read Part III.\"}]")).setup().get();
        assertEquals("Read Part III.", ((TextView) plan.findViewById(R.id.tv_study_plan_details)).getText().toString());
        assertEquals("Study Plan for Polity", ((TextView) plan.findViewById(R.id.tv_study_plan_title)).getText().toString());

        // An empty array, with no title extra, shows the no-plan view instead.
        StudyPlanActivity none = Robolectric.buildActivity(StudyPlanActivity.class, new Intent()
                .putExtra("key_study_plan", "[]")).setup().get();
        assertTrue(none.findViewById(R.id.tv_no_study_plan).isShown());
    }
}
