/*
 * Walks a new user through the sign-up form and the texted-code screen, then checks the account
 * the portal holds: verified, with this phone's device id. It also checks the user id and full
 * name saved in shared preferences, the welcome notification and the home fragment. A second test
 * shows that an empty first name stops sign-up before any account is created, and that a number
 * already registered gets the portal's refusal message.
 */
package com.app.spardhamantraacademy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.app.spardhamantraacademy.Fragments.FragmentHome;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.OTPScreen;
import com.app.spardhamantraacademy.activities.SignUpScreen;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PortalApi;
import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends PhoneTest {


    /**
     * Fixes last name and email so that only the first name and mobile vary between cases. The
     * screen is returned so callers can read the intent it starts or the dialog it shows.
     */
    private SignUpScreen signUp(String firstName, String mobile) {
        SignUpScreen signUp = Robolectric.buildActivity(SignUpScreen.class).setup().get();
        ((EditText) signUp.findViewById(R.id.edt_firstname)).setText(firstName);
        ((EditText) signUp.findViewById(R.id.edt_lastname)).setText("Rao");
        ((EditText) signUp.findViewById(R.id.edt_emailId)).setText("asha@mail.example");
        ((EditText) signUp.findViewById(R.id.edt_mobileno)).setText(mobile);
        TestSupport.click(signUp.findViewById(R.id.btn_sign_in));
        return signUp;
    }

    @Test
    public void signUpWithTheTextedCodeStoresTheUserWelcomesAndOpensHome() {
        // The code comes from the portal's user record through TestSupport.sms, since no reply
        // carries it.
        OTPScreen otp = TestSupport.start(OTPScreen.class, TestSupport.nextStarted(signUp("Asha", "9876543210")));
        ((EditText) otp.findViewById(R.id.edtOtp)).setText(TestSupport.sms("9876543210"));
        TestSupport.click(otp.findViewById(R.id.btn_proceed));
        NavigationDrawerActivity main = TestSupport.start(NavigationDrawerActivity.class, TestSupport.nextStarted(otp));

        // Taking the first user of the map is sound only because this test creates exactly one
        // account.
        PortalApi.User user = PortalServer.api.users.values().iterator().next();
        assertTrue(user.verified);
        // TestSupport sets DEVICE_ID on the TelephonyManager, so this proves the app sent the
        // phone's id as "imei_no".
        assertEquals(TestSupport.DEVICE_ID, user.imei);
        SharedPreferencesUtility preferences = new SharedPreferencesUtility(application);
        assertEquals(user.id, preferences.getString("key_user_id", ""));
        // The saved name joins first and last name with a space: "Asha" and "Rao" give "Asha Rao".
        assertEquals("Asha Rao", preferences.getString("key_user_name", ""));
        List<Notification> posted = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Index 0 assumes the welcome notification is the first one posted.
        assertEquals(application.getString(R.string.welcome_notification), shadowOf(posted.get(0)).getContentText());
        assertTrue(main.getCurrentFragment() instanceof FragmentHome);
    }

    @Test
    public void anEmptyFirstNameOrATakenNumberIsRefused() {
        signUp("", "9876543210");
        assertEquals(application.getString(R.string.error_enter_firstname), TestSupport.dialogMessage());
        // The empty name is refused locally, so the portal records no user at all.
        assertTrue(PortalServer.api.users.isEmpty());

        // Registers 9876543210 under another name first. The message checked next is the portal's
        // literal text, not a string resource.
        TestSupport.account("Ravi", "Kumar", "9876543210");
        signUp("Asha", "9876543210");
        assertEquals("This mobile number is already registered", TestSupport.dialogMessage());
    }
}
