/*
 * Tests the My List and My History pages of the main screen for the user that LoggedInTest signs
 * in. earlier() posts a request straight to the portal, as if the user had added a favourite or
 * watched a video before. open() picks a drawer entry, waits for a new fragment of the wanted type
 * to have a view, then waits until its list holds the expected count and returns that list. The
 * favourites test removes items both from a list row and from the video page. Each time, it hands
 * the video page's result back to main so the list follows.
 */
package com.app.spardhamantraacademy;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.app.spardhamantraacademy.Fragments.FragmentMyHistory;
import com.app.spardhamantraacademy.Fragments.FragmentMyList;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListAndHistoryTest extends LoggedInTest {
    /** What the user did on the portal before: favourites or watched videos. */
    private void earlier(String endpoint, String videoId) {
        // One request shape, with user_id, reg_id, v_id and a duration of 42.0, is used for both
        // endpoints called here.
        Map<String, String> request = new HashMap<>();
        request.put("user_id", user.id);
        request.put("reg_id", user.id);
        request.put("v_id", videoId);
        request.put("video_duration", "42.0");
        PortalServer.api.call(endpoint, request);
    }

    private RecyclerView open(int item, Class<? extends Fragment> type, int listId, int count) {
        // The current fragment is remembered so the wait below ignores it even when it has the
        // wanted type, as when My History is reopened after showing its empty text.
        Fragment before = main.getCurrentFragment();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        TestSupport.waitFor(() -> main.getCurrentFragment() != before && type.isInstance(main.getCurrentFragment())
                && main.getCurrentFragment().getView() != null);
        RecyclerView list = main.getCurrentFragment().getView().findViewById(listId);
        // Rows arrive after the portal reply, so the test waits for the exact count and not just
        // for an adapter.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void myListShowsTheFavouritesAndFollowsRemovalsHereAndInTheVideo() {
        earlier("Favourite/addToFavourites", "102");
        earlier("Favourite/addToFavourites", "101");
        earlier("Favourite/addToFavourites", "201");
        // Row 0 is 102, the first added, so removing it leaves 101 on top; its view count of 2
        // makes the count label show.
        user.views.put("101", 2);
        RecyclerView list = open(R.id.nav_my_list, FragmentMyList.class, R.id.recycler_view_fav, 3);
        TestSupport.click(TestSupport.row(list, 0).findViewById(R.id.img_add_fav));
        // The removal is confirmed on the portal before the row count is checked.
        TestSupport.waitFor(() -> !user.favourites.contains("102"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(TestSupport.row(list, 0).findViewById(R.id.txt_count).isShown());

        // Each pass opens the top video, removes it from favourites on the video page and comes
        // back, leaving 1 favourite and then 0.
        for (int left : new int[]{1, 0}) {
            RecyclerView shown = main.getCurrentFragment().getView().findViewById(R.id.recycler_view_fav);
            TestSupport.click(TestSupport.row(shown, 0).findViewById(R.id.layout_video_detail));
            Intent opened = TestSupport.nextStarted(main);
            VideoDetailActivity video = TestSupport.start(VideoDetailActivity.class, opened);
            TestSupport.click(video.findViewById(R.id.img_add_fav));
            TestSupport.waitFor(() -> user.favourites.size() == left);
            video.onBackPressed();
            // The video page was built apart from main, so its result is passed to main by hand,
            // letting the list refresh to the expected number of rows.
            shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(video).getResultIntent());
            RecyclerView after = main.getCurrentFragment().getView().findViewById(R.id.recycler_view_fav);
            assertEquals(left, after.getAdapter().getItemCount());
        }
    }

    @Test
    public void anEmptyListShowsItsText() {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_my_list));
        TestSupport.waitFor(() -> main.getCurrentFragment() instanceof FragmentMyList && main.getCurrentFragment().getView() != null
                && main.getCurrentFragment().getView().findViewById(R.id.txt_no_record).isShown());
    }

    @Test
    public void myHistoryListsTheWatchedVideosNewestFirstWithWhen() {
        // With nothing watched yet, My History first shows its no-record text.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_my_history));
        TestSupport.waitFor(() -> main.getCurrentFragment() instanceof FragmentMyHistory && main.getCurrentFragment().getView() != null
                && main.getCurrentFragment().getView().findViewById(R.id.txt_no_record).isShown());

        // 201 is watched first and 101 second, so 101, "Fundamental Rights", heads the list as the
        // newest.
        earlier("Videos/AddVideoToWatchList", "201");
        earlier("Videos/AddVideoToWatchList", "101");
        RecyclerView list = open(R.id.nav_my_history, FragmentMyHistory.class, R.id.recycler_view_recent_histroy, 2);
        assertEquals("Fundamental Rights", ((TextView) TestSupport.row(list, 0).findViewById(R.id.tv_video_title)).getText().toString());
        // The "Last seen" text must join the time and date that the portal stored in this user's
        // first history entry.
        assertEquals("Last seen " + user.history.get(0).get("view_time").getAsString() + " " + user.history.get(0).get("view_date").getAsString(),
                ((TextView) TestSupport.row(list, 0).findViewById(R.id.txt_last_Seen)).getText().toString());
    }
}
