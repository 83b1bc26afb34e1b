/*
 * Launches the splash screen, whose version check writes the portal's settings into shared
 * preferences and then opens the main screen. One test checks the stored video base URL, sender id
 * and store URL, and that the main screen is started only once. Another lowers the installed
 * version code to get the optional and then the mandatory update dialogs, with the splash staying
 * put. The last takes the network away and expects a single network warning even after a pause and
 * a resume.
 */
package com.app.spardhamantraacademy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.SplashScreen;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends PhoneTest {


    @Test
    public void currentVersionStoresTheSettingsAndOpensTheMainScreenOnce() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With the current version code the splash starts NavigationDrawerActivity; start() also
        // asserts the intent's target.
        TestSupport.start(NavigationDrawerActivity.class, TestSupport.nextStarted(splash));

        SharedPreferencesUtility preferences = new SharedPreferencesUtility(application);
        assertEquals("http://media.example", preferences.getString("key_video_base_url", ""));
        assertEquals("104857600021", preferences.getString("key_sender_id", ""));
        assertEquals("https://play.google.com/store/apps/details?id=com.app.spardhamantraacademy",
                preferences.getString("key_playstore_url", ""));
        // After four more seconds the loop drains every further started intent; none may target
        // the main screen again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(NavigationDrawerActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void olderVersionsShowTheOptionalOrTheMandatoryUpdateAndStay() {
        // setVersionCode must run before the activity is built, because the version is read when
        // the splash is set up.
        setVersionCode(11);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(application.getString(R.string.update_available_msg), TestSupport.dialogMessage());
        // Idling past the splash delay with the update dialog open must start nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowDialog.getLatestDialog().dismiss();
        // Version code 9 is expected to get the mandatory-update message, while 11 got the
        // optional one.
        setVersionCode(9);
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(application.getString(R.string.compulsary_update_available_msg), TestSupport.dialogMessage());
    }

    @Test
    public void offlineAScreenPausedAndResumedWarnsOnce() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The pause and resume happen after setup, so any check on resume runs a second time; only
        // one warning may result.
        Robolectric.buildActivity(SplashScreen.class).setup().pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Counts across every dialog shown, not just the latest, so a duplicate warning hidden
        // behind another would still be caught.
        long warnings = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(android.R.id.message) != null
                && application.getString(R.string.error_network).equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())).count();
        assertEquals(1, warnings);
    }

    private void setVersionCode(int versionCode) {
        // Edits the package manager's own PackageInfo record, so the activity reads the changed
        // versionCode.
        PackageInfo info = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        info.versionCode = versionCode;
    }
}
