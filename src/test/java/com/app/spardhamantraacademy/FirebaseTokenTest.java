/*
 * Tests how the app keeps its push token, which is stored in preferences under "FCM_key". The
 * first test clears the token on the portal's record for a logged-in user, runs the token service,
 * waits for the "is_FCM_key_updated" flag and then expects both the portal and preferences to hold
 * the same token. The second test removes the stored token and expects tapping login to show the
 * generic error toast and start no screen. In that case the portal user's pendingImei must read
 * "other-device".
 */
package com.app.spardhamantraacademy;

import android.widget.EditText;

import com.app.spardhamantraacademy.activities.LoginScreen;
import com.app.spardhamantraacademy.notifications.MyFirebaseInstanceIDService;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTokenTest extends PhoneTest {
    private SharedPreferencesUtility preferences;

    @Before
    public void setUp() {
        // The wrapper is built on the phone's application, so the test reads the same store the
        // app writes.
        preferences = new SharedPreferencesUtility(application);
    }

    @Test
    public void theTokenIsStoredAndSentToThePortalForALoggedInUser() {
        String token = preferences.getString("FCM_key", "");
        // A fresh phone must already hold a non-empty token before anyone logs in; the final
        // equality checks rely on it.
        assertFalse(token.isEmpty());
        String userId = TestSupport.account("Ravi", "Kumar", "9876543210");
        TestSupport.logIn("9876543210");
        // With the portal's copy cleared, the later equality check can pass only if the service
        // actually sends the token.
        PortalServer.api.users.get(userId).fcmId = null;

        // Runs the service's create and start-command steps directly, much as the system would.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 2);
        // The flag is written once the portal replies, so the test polls for it instead of
        // checking at once.
        TestSupport.waitFor(() -> preferences.getString("is_FCM_key_updated", "").equals("true"));
        assertEquals(token, PortalServer.api.users.get(userId).fcmId);
        assertEquals(token, preferences.getString("FCM_key", ""));
    }

    @Test
    public void loginRefusesToRunWithoutAToken() {
        preferences.removeString("FCM_key");
        String userId = TestSupport.account("Ravi", "Kumar", "9876543210");
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile_no)).setText("9876543210");
        TestSupport.click(login.findViewById(R.id.btn_login));
        assertEquals(application.getString(R.string.error_something_went), ShadowToast.getTextOfLatestToast());
        // Without a token the login must stop before any next screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("other-device", PortalServer.api.users.get(userId).pendingImei);
    }
}
