/*
 * Opens drawer pages on the logged-in main screen, taken with user from LoggedInTest, through
 * onNavigationItemSelected. It covers the about, FAQ and terms web pages, the ask-query form, app
 * info with its update prompt, and refer-a-friend's share. open waits until a new fragment of the
 * requested class has a view, so no check runs against the page shown before. Each web page is
 * checked for the URL it loads, for a certificate error leaving no progress dialog up, and for the
 * portal answering its path with 200.
 */
package com.app.spardhamantraacademy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.spardhamantraacademy.Fragments.FragmentAboutUs;
import com.app.spardhamantraacademy.Fragments.FragmentAppInfo;
import com.app.spardhamantraacademy.Fragments.FragmentAskQuery;
import com.app.spardhamantraacademy.Fragments.FragmentFAQ;
import com.app.spardhamantraacademy.Fragments.FragmentReferFriend;
import com.app.spardhamantraacademy.Fragments.FragmentTermsAndCondition;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest extends LoggedInTest {
    private <T extends Fragment> T open(int item, Class<T> type) {
        // Kept so the wait can tell a newly placed fragment from the old one, even when the same
        // page is opened again.
        Fragment before = main.getCurrentFragment();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        TestSupport.waitFor(() -> main.getCurrentFragment() != before && type.isInstance(main.getCurrentFragment())
                && main.getCurrentFragment().getView() != null);
        return type.cast(main.getCurrentFragment());
    }

    /** A certificate error on the page cancels its load and leaves no progress dialog over the screen. */
    static void assertCertificateErrorEndsTheWait(WebView page) {
        // A new handler and an untrusted-certificate error for the last loaded URL are passed
        // straight to the page's client.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler(),
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, shadowOf(page).getLastLoadedUrl()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The page the fragment's WebView loads, which the portal serves from its data. */
    private static void assertLoadsPortalPage(Fragment fragment, int webViewId, String url) {
        assertEquals(url, shadowOf((WebView) fragment.getView().findViewById(webViewId)).getLastLoadedUrl());
        assertCertificateErrorEndsTheWait(fragment.getView().findViewById(webViewId));
        Map<String, String> query = new HashMap<>();
        URI page = URI.create(url);
        // Only the id parameter is passed on. A query of id=1 gives a map with id set to 1, and a
        // page with no query sends an empty map.
        if (page.getQuery() != null) {
            query.put("id", page.getQuery().substring("id=".length()));
        }
        // Checks that the portal itself serves the path the app loaded.
        assertEquals(200, PortalServer.api.page(page.getPath(), query).code);
    }

    @Test
    public void aboutUsFaqAndTermsLoadTheirPortalPages() {
        assertLoadsPortalPage(open(R.id.nav_about_us, FragmentAboutUs.class), R.id.webview_about_us, "https://portal.example/web/details.aspx?id=1");
        assertLoadsPortalPage(open(R.id.nav_faq, FragmentFAQ.class), R.id.webview_faq, "https://portal.example/web/faqs.aspx");
        assertLoadsPortalPage(open(R.id.nav_terms_and_condion, FragmentTermsAndCondition.class), R.id.webview_terms,
                "https://learning-portal.example/web/details.aspx?id=2");
    }

    @Test
    public void aQueryNeedsATitleAndIsSent() {
        FragmentAskQuery ask = open(R.id.nav_ask_query, FragmentAskQuery.class);
        // Sending with an empty title must show the title error and save no query.
        TestSupport.click(ask.getView().findViewById(R.id.btn_send_query));
        assertEquals(application.getString(R.string.error_query_title), TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(user.queries.isEmpty());

        EditText title = ask.getView().findViewById(R.id.edt_query_title);
        title.setText("Mock tests");
        ((EditText) ask.getView().findViewById(R.id.edt_query_decription)).setText("When is the next one?");
        TestSupport.click(ask.getView().findViewById(R.id.btn_send_query));
        // The form clears its title once the server accepts the query, which marks the request as
        // done.
        TestSupport.waitFor(() -> title.getText().length() == 0);
        assertEquals("When is the next one?", user.queries.get(0).get("q_desc").getAsString());
        assertEquals("Your query has been sent. We will answer it soon.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appInfoShowsTheVersionAndTheLinkAndOffersANewerVersion() {
        FragmentAppInfo info = open(R.id.nav_app_info, FragmentAppInfo.class);
        TextView link = info.getView().findViewById(R.id.txt_app_link);
        // The link text appears once the app-info request returns.
        TestSupport.waitFor(() -> link.getText().length() > 0);
        assertEquals("portal.example", link.getText().toString());
        assertEquals("Version 1.2", ((TextView) info.getView().findViewById(R.id.txt_version_no)).getText().toString());

        PackageInfo installed = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        // Once the installed versionCode is set to 11, reopening the page must show the
        // update-available dialog.
        installed.versionCode = 11;
        open(R.id.nav_app_info, FragmentAppInfo.class);
        assertEquals(application.getString(R.string.update_available_msg), TestSupport.dialogMessage());
    }

    @Test
    public void referAFriendSharesTheStoreLink() {
        FragmentReferFriend refer = open(R.id.nav_refer_a_friend, FragmentReferFriend.class);
        TestSupport.click(refer.getView().findViewById(R.id.btn_share));
        // The fragment starts a chooser, and the share intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent chooser = TestSupport.nextStarted(main);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must equal the link stored in preferences and also its expected fixed
        // value.
        assertEquals(new SharedPreferencesUtility(application).getString("key_playstore_url", "-"), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://play.google.com/store/apps/details?id=com.app.spardhamantraacademy", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
