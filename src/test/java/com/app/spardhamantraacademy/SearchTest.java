/*
 * Drives the search screen as a user would, by typing into the search box and tapping the search
 * icon. It then checks the empty-input dialog, the no-record message and a three-row result list,
 * and that the row count shows when a holder is rebound. Last, it checks that the filter screen's
 * difficulty choice comes back as a "key_level" extra, and that a second search screen opened with
 * that intent lists only two matches.
 */
package com.app.spardhamantraacademy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.spardhamantraacademy.activities.FilterActivity;
import com.app.spardhamantraacademy.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends PhoneTest {

    /**
     * Sets the text before tapping, because the tap starts the search with whatever the box holds.
     * TestSupport.click first idles 1.1 s, so back-to-back searches are not dropped as double
     * taps.
     */
    private static void search(SearchActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edt_search)).setText(text);
        TestSupport.click(screen.findViewById(R.id.img_search_result));
    }

    @Test
    public void searchShowsMatchesOrItsMessagesAndTheFilterNarrowsIt() {
        // Gives the logged-in user two views of item "102" in the portal's records, which the
        // txt_count visibility check below depends on.
        PortalServer.api.users.get(TestSupport.loggedIn()).views.put("102", 2);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // An empty query is answered by a dialog on the screen itself rather than by a result
        // list.
        search(screen, "");
        assertEquals(application.getString(R.string.enter_search_input), TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        search(screen, "zzz");
        TestSupport.waitFor(() -> screen.findViewById(R.id.txt_no_record).isShown());

        search(screen, "o");
        RecyclerView results = screen.findViewById(R.id.recycler_view_video);
        TestSupport.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 3);
        // Rebinding row 0's holder with position 1's data checks that binding itself sets
        // txt_count visible, not a value left over from the first layout.
        RecyclerView.ViewHolder recycled = results.getChildViewHolder(TestSupport.row(results, 0));
        results.getAdapter().bindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.txt_count).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        FilterActivity filter = TestSupport.start(FilterActivity.class, TestSupport.nextStarted(screen));
        Spinner topics = filter.findViewById(R.id.spinner_subject);
        TestSupport.waitFor(() -> topics.getAdapter() != null);
        // The subject spinner is expected to hold five entries once the topics have loaded.
        assertEquals(5, topics.getAdapter().getCount());
        ((Spinner) filter.findViewById(R.id.spinner_difficulty_level)).setSelection(1);
        TestSupport.click(filter.findViewById(R.id.btn_proceed_filter));
        Intent filtered = TestSupport.nextStarted(filter);
        assertEquals("Easy", filtered.getStringExtra("key_level"));

        // The filter does not return a result to the first screen; it starts a fresh
        // SearchActivity, whose list is expected to hold 2 of the 3 matches.
        SearchActivity narrowed = TestSupport.start(SearchActivity.class, filtered);
        RecyclerView easy = narrowed.findViewById(R.id.recycler_view_video);
        TestSupport.waitFor(() -> easy.getAdapter() != null);
        assertEquals(2, easy.getAdapter().getItemCount());

        // The first screen still works after the filter. A no-match search after a full result
        // list must show txt_no_record and also hide the list.
        search(screen, "zzz");
        TestSupport.waitFor(() -> screen.findViewById(R.id.txt_no_record).isShown());
        assertFalse(results.isShown());
    }
}
