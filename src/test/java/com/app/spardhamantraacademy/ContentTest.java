/*
 * Checks the current-affairs screen opened from the drawer. It must list two items, one with an
 * attachment and one with the no-attachment label. Tapping the attachment before its file is in
 * the public Downloads folder queues exactly one DownloadManager request. Once the file exists
 * there, the same tap starts a PDF view intent through the app's content provider, and it still
 * does so with no active network.
 */
package com.app.spardhamantraacademy;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.app.spardhamantraacademy.activities.ActivityMiscellaneous;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentTest extends PhoneTest {

    @Test
    public void contentIsListedByKindAndAnAttachmentIsDownloadedThenOpened() throws Exception {
        // An account is set up and the main screen is opened for its number.
        TestSupport.account("Ravi", "Kumar", "9876543210");
        NavigationDrawerActivity main = TestSupport.mainScreen("9876543210");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_current_affairs, 0);
        ActivityMiscellaneous screen = TestSupport.start(ActivityMiscellaneous.class, TestSupport.nextStarted(main));
        RecyclerView list = screen.findViewById(R.id.rView);
        // Waits until the adapter is set and holds both items.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Budget 2026 in brief", ((TextView) TestSupport.row(list, 0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(application.getString(R.string.lbl_no_attachment),
                ((TextView) TestSupport.row(list, 1).findViewById(R.id.tvImagePath)).getText().toString());

        // The file is not on disk yet, so this tap must download it rather than open it.
        TestSupport.click(TestSupport.row(list, 0).findViewById(R.id.cvRowItem));
        DownloadManager downloads = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request is for the attachment's full media address.
        assertEquals("https://media.example/uploadedimg/content/budget2026.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(folder.mkdirs() || folder.isDirectory());
        // as on a phone, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        // An empty file with the name from the URL is enough for the next tap to open it instead
        // of downloading it again.
        assertTrue(new File(folder, "budget2026.pdf").createNewFile());
        TestSupport.click(TestSupport.row(list, 0).findViewById(R.id.cvRowItem));
        Intent open = TestSupport.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is handed over as a content URI of the app's provider authority, not as a file
        // path.
        assertEquals("content", open.getData().getScheme());
        assertEquals("com.app.spardhamantraacademy.provider", open.getData().getAuthority());

        // With no active network, the downloaded file still opens with the same URI.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSupport.click(TestSupport.row(list, 0).findViewById(R.id.cvRowItem));
        assertEquals(open.getData(), TestSupport.nextStarted(screen).getData());
    }
}
