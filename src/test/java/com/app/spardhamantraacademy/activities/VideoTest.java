/*
 * Robolectric tests of the video screens, run on top of LoggedInTest's home screen `main` and its
 * `user` record. Each test reaches a video by clicking a row's layout and starting the activity
 * from the intent that click fired. It then waits on the player's position, a toast or a dialog,
 * and checks the screen's views. Tests that depend on the view limit put a count into `user.views`
 * before the video opens, and the history, favourites and view counts the screens write are read
 * back from `user` afterwards.
 */
package com.app.spardhamantraacademy.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.LoggedInTest;
import com.app.spardhamantraacademy.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends LoggedInTest {
    /** The free video at a position of the home screen's row (0: 101, 1: 201), opened. */
    private VideoDetailActivity freeVideo(int position) {
        // The intent is read from `main` right after the click, so the click must come first or
        // there is no started intent to take.
        TestSupport.click(TestSupport.row((RecyclerView) main.findViewById(R.id.rvFreeVideos), position).findViewById(R.id.layout_main));
        return TestSupport.start(VideoDetailActivity.class, TestSupport.nextStarted(main));
    }

    private VideoListActivity generalKnowledgeVideos() {
        // Row 1 of the course list is used; the first test shows its list holds exactly one video,
        // 201.
        TestSupport.click(TestSupport.row((RecyclerView) main.findViewById(R.id.rvCourse), 1).findViewById(R.id.layout_main));
        return TestSupport.start(VideoListActivity.class, TestSupport.nextStarted(main));
    }

    private static String text(VideoDetailActivity video, int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    /** The stand-in player is ready once its playlist and key were read; then its position runs. */
    private static void awaitPlaying(VideoDetailActivity video) {
        // The position only grows while the player is ready and set to play, so a value above 0
        // proves both; checking for null first avoids a failure before the player is built.
        TestSupport.waitFor(() -> video.exoPlayer != null && video.exoPlayer.getCurrentPosition() > 0);
    }

    @Test
    public void aCoursesVideosAreListedAndARowOpensTheVideo() {
        VideoListActivity list = generalKnowledgeVideos();
        RecyclerView videos = list.findViewById(R.id.recycler_view_video);
        // The click comes before the count; the next intent started from the list must carry the
        // row's VideoData under key_video_obj.
        TestSupport.click(TestSupport.row(videos, 0).findViewById(R.id.layout_video_detail));
        assertEquals(1, videos.getAdapter().getItemCount());
        Intent video = TestSupport.nextStarted(list);
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("201", ((VideoData) video.getSerializableExtra("key_video_obj")).getV_id());
    }

    @Test
    public void aVideoShowsItsDetailsPlaysWithItsSessionKeyAndGoesFullscreenUntilBack() throws InterruptedException {
        // A count of 1 is below the limit that the next test reaches at 3, so playback starts and
        // txt_count shows the seeded 1.
        user.views.put("101", 1);
        VideoDetailActivity video = freeVideo(0);
        awaitPlaying(video);
        assertEquals("Fundamental Rights", text(video, R.id.tv_video_title));
        assertEquals("The rights of Part III of the Constitution.", text(video, R.id.tv_video_description));
        assertEquals("Level: Moderate", text(video, R.id.tv_difficulty_level));
        assertEquals("1", text(video, R.id.txt_count));

        // img_strech enters fullscreen, which hides the action bar and requests landscape.
        TestSupport.click(video.findViewById(R.id.img_strech));
        assertFalse(video.getSupportActionBar().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        // The first back only leaves fullscreen. Idling the main looper runs the posted UI work
        // before the checks, and the screen and its player must stay alive.
        video.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(video.getSupportActionBar().isShowing());
        assertFalse(video.isFinishing());
        assertTrue(video.exoPlayer != null);
        // The second back leaves the screen. The history entry arrives asynchronously, so the test
        // waits for it and settles before asserting that there is exactly one entry.
        video.onBackPressed();
        TestSupport.waitFor(() -> !user.history.isEmpty());
        settle();
        assertEquals(1, user.history.size());
        assertTrue(video.isFinishing());
    }

    @Test
    public void atTheViewLimitPlaybackIsBlockedAndPastItTheScreenCloses() {
        // With 3 views the limit is reached. A toast shows over_reach_limit, and even after 2
        // seconds of looper time no player has been built.
        user.views.put("101", 3);
        VideoDetailActivity blocked = freeVideo(0);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(blocked.getString(R.string.over_reach_limit), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(blocked.exoPlayer == null);

        // With 4 views the video is past the limit, so a dialog refuses it. The positive button is
        // clicked after 1.1 seconds of looper time, and that click finishes the screen.
        user.views.put("101", 4);
        VideoDetailActivity refused = freeVideo(0);
        assertEquals("You have reached the view limit of this video", TestSupport.dialogMessage());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void favouritesChangeFromTheVideoAndFromAListRow() {
        VideoDetailActivity video = freeVideo(1);
        // The tag white marks a video that is not a favourite; waiting for it ensures the screen
        // has loaded its favourite state before the click adds 201.
        TestSupport.waitFor(() -> "white".equals(video.findViewById(R.id.img_add_fav).getTag()));
        TestSupport.click(video.findViewById(R.id.img_add_fav));
        TestSupport.waitFor(() -> user.favourites.contains("201"));

        RecyclerView videos = generalKnowledgeVideos().findViewById(R.id.recycler_view_video);
        // A newly opened list shows 201 as red. Clicking that row's heart removes it, and a detail
        // screen opened later shows white again.
        assertEquals("red", TestSupport.row(videos, 0).findViewById(R.id.img_add_fav).getTag());
        TestSupport.click(TestSupport.row(videos, 0).findViewById(R.id.img_add_fav));
        TestSupport.waitFor(() -> !user.favourites.contains("201"));
        VideoListActivity later = generalKnowledgeVideos();
        TestSupport.click(TestSupport.row((RecyclerView) later.findViewById(R.id.recycler_view_video), 0).findViewById(R.id.layout_video_detail));
        VideoDetailActivity again = TestSupport.start(VideoDetailActivity.class, TestSupport.nextStarted(later));
        TestSupport.waitFor(() -> again.exoPlayer != null);
        assertEquals("white", again.findViewById(R.id.img_add_fav).getTag());
    }

    @Test
    public void leavingAPlayedVideoReportsTheSecondsWatched() {
        VideoDetailActivity video = freeVideo(1);
        awaitPlaying(video);
        // Ten one-second idles move the clock that the player's position reads, and the reported
        // seconds must be at least 9.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        video.onBackPressed();
        TestSupport.waitFor(() -> user.history.size() == 1);
        assertEquals("201", user.history.get(0).get("video_id").getAsString());
        assertTrue(Float.parseFloat(user.history.get(0).get("seconds").getAsString()) >= 9);
        // After one play, the view count for 201 is 1.
        assertEquals(1, (int) user.views.get("201"));
    }

    @Test
    public void aPausedAndResumedVideoSamplesWithOneTimer() {
        TestSupport.click(TestSupport.row((RecyclerView) main.findViewById(R.id.rvFreeVideos), 1).findViewById(R.id.layout_main));
        // An ActivityController is used instead of TestSupport.start, so that the test can drive
        // pause and resume.
        ActivityController<VideoDetailActivity> screen = Robolectric.buildActivity(VideoDetailActivity.class, TestSupport.nextStarted(main)).setup();
        awaitPlaying(screen.get());
        for (int i = 0; i < 3; i++) {
            // Three pause/resume cycles are followed by five seconds of looper time. At most 7
            // samples in watchedSeconds shows that resuming did not leave extra sampling timers
            // running.
            screen.pause().resume();
        }
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(screen.get().watchedSeconds.size() <= 7);
    }

    @Test
    public void theDownloadIconListsTheVideosNotes() {
        VideoDetailActivity video = freeVideo(0);
        awaitPlaying(video);
        // The download icon opens PDFDownladActivity for video 101; both its first row and its
        // title name that video's notes.
        TestSupport.click(video.findViewById(R.id.img_downlaod));
        PDFDownladActivity notes = TestSupport.start(PDFDownladActivity.class, TestSupport.nextStarted(video));
        RecyclerView list = notes.findViewById(R.id.recycler_view_pdf);
        assertEquals("Fundamental rights", ((TextView) TestSupport.row(list, 0).findViewById(R.id.tv_pdf_name)).getText().toString());
        assertEquals("Notes For Fundamental Rights", ((TextView) notes.findViewById(R.id.tv_study_plan_title)).getText().toString());
    }
}
