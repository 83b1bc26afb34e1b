/*
 * Tests the navigation drawer screen for a logged-in user. It checks that the screen opens on home
 * with the user's name in the drawer header, that back and the home entry return to home, that
 * logout asks first, and that a login on another phone ends the session here. mainScreen() logs in
 * through TestSupport.logIn and starts the main screen with the intent that call returns. An ended
 * session is recognised by a login intent carrying exactly NEW_TASK and CLEAR_TASK, together with
 * an emptied "key_user_id" preference.
 */
package com.app.spardhamantraacademy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.app.spardhamantraacademy.Fragments.FragmentHome;
import com.app.spardhamantraacademy.Fragments.FragmentMyList;
import com.app.spardhamantraacademy.activities.LoginScreen;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.NotificationActivity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.PortalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends PhoneTest {
    private SharedPreferencesUtility preferences;
    private String userId;

    @Before
    public void setUp() {
        preferences = new SharedPreferencesUtility(application);
        userId = TestSupport.account("Ravi", "Kumar", "9876543210");
    }

    private NavigationDrawerActivity mainScreen() {
        // logIn returns the intent that a logged-in launch would use to open the main screen.
        return TestSupport.start(NavigationDrawerActivity.class, TestSupport.logIn("9876543210"));
    }

    private static void assertOpensLoginAsANewTask(Intent intent) {
        assertEquals(LoginScreen.class.getName(), intent.getComponent().getClassName());
        // The flags must match exactly, so any extra flag on the intent fails the check; clearing
        // the task keeps back from returning to the old session.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void aStoredUserSeesHomeAndTheirName() {
        NavigationDrawerActivity main = mainScreen();
        assertTrue(main.getCurrentFragment() instanceof FragmentHome);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer header shows only the first name, "Ravi", here.
        assertEquals("Ravi", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void backAndTheHomeEntryShowHomeAndANewMainScreenStartsAtHome() {
        NavigationDrawerActivity main = mainScreen();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_my_list, 0);
        // Fragment swaps are not immediate, so each change is polled for.
        TestSupport.waitFor(() -> main.getCurrentFragment() instanceof FragmentMyList);
        main.onBackPressed();
        TestSupport.waitFor(() -> main.getCurrentFragment() instanceof FragmentHome);
        drawer.performIdentifierAction(R.id.nav_home, 0);
        // The looper is idled so that any pending swap runs before the test checks that home is
        // still shown.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof FragmentHome);

        // The old screen is left on My List, but a newly built one starts at home, so two back
        // presses lead out of the app as a started ACTION_MAIN intent.
        drawer.performIdentifierAction(R.id.nav_my_list, 0);
        NavigationDrawerActivity again = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        again.onBackPressed();
        again.onBackPressed();
        assertEquals(Intent.ACTION_MAIN, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutAsksFirstAndYesEndsTheSession() {
        NavigationDrawerActivity main = mainScreen();
        NavigationView drawer = main.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The logout path has delayed work, so the main looper is advanced 1100 ms before a dialog
        // button is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Choosing no keeps the stored user id.
        assertEquals(userId, preferences.getString("key_user_id", ""));

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The dialog is taken first, then the looper is advanced, so the click lands on this
        // confirmation.
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpensLoginAsANewTask(TestSupport.nextStarted(main));
        assertEquals("", preferences.getString("key_user_id", ""));
        // Choosing yes also clears the phone binding on the portal, not just the local
        // preferences.
        assertEquals(null, PortalServer.api.users.get(userId).imei);
    }

    @Test
    public void aLoginOnAnotherDeviceEndsTheSessionHere() {
        mainScreen();
        // A second phone logs in directly against the portal with its own imei and token, then
        // verifies with the texted code, taking over the account.
        Map<String, String> request = new HashMap<>();
        request.put("mob_no", "9876543210");
        request.put("imei_no", "second-phone");
        request.put("device_id", "second-token");
        PortalServer.api.call("Login/LoginOTP", request);
        request.clear();
        request.put("user_id", userId);
        request.put("verification_code", TestSupport.sms("9876543210"));
        PortalServer.api.call("Login/VerifyLoginOtp", request);

        // Any screen opened afterwards, here the notifications screen, must notice the takeover
        // and show the dialog whose button ends the session.
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("You are logged in on another device", TestSupport.dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpensLoginAsANewTask(TestSupport.nextStarted(notifications));
        assertEquals("", preferences.getString("key_user_id", ""));
    }
}
