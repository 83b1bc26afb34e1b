/*
 * Tests logging in, and signing up, with a verification code sent by text. login() opens the login
 * screen, types a number and taps login. verify() types a code on the OTP screen, taps proceed and
 * returns the intent that screen started. Codes are always read from TestSupport.sms, the last
 * text sent to a number, and never from the app. A successful check must bind the portal user's
 * imei to TestSupport.DEVICE_ID and store the user id and first name in preferences.
 */
package com.app.spardhamantraacademy;

import android.content.Intent;
import android.widget.EditText;

import com.app.spardhamantraacademy.activities.LoginScreen;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.OTPScreen;
import com.app.spardhamantraacademy.activities.SignUpScreen;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PhoneTest {


    private LoginScreen login(String mobile) {
        // The screen is returned so the caller can take the intent it started or read the dialog
        // it showed.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile_no)).setText(mobile);
        TestSupport.click(login.findViewById(R.id.btn_login));
        return login;
    }

    private static Intent verify(OTPScreen otp, String code) {
        ((EditText) otp.findViewById(R.id.edtOtp)).setText(code);
        TestSupport.click(otp.findViewById(R.id.btn_proceed));
        return TestSupport.nextStarted(otp);
    }

    @Test
    public void logInWithTheTextedCodeBindsThisDeviceAndOpensTheMainScreen() {
        String userId = TestSupport.account("Ravi", "Kumar", "9876543210");
        OTPScreen otp = TestSupport.start(OTPScreen.class, TestSupport.nextStarted(login("9876543210")));
        // The code must not travel to the OTP screen in its intent; the user has to type the one
        // that was texted.
        assertNull(otp.getIntent().getStringExtra("key_otp"));
        TestSupport.start(NavigationDrawerActivity.class, verify(otp, TestSupport.sms("9876543210")));

        // Verifying binds this phone to the account on the portal.
        assertEquals(TestSupport.DEVICE_ID, PortalServer.api.users.get(userId).imei);
        SharedPreferencesUtility preferences = new SharedPreferencesUtility(application);
        assertEquals(userId, preferences.getString("key_user_id", ""));
        assertEquals("Ravi", preferences.getString("key_user_name", ""));
    }

    @Test
    public void aShortOrUnknownNumberOrAWrongCodeShowsItsMessage() {
        login("98765");
        assertEquals(application.getString(R.string.error_mobile_length), TestSupport.dialogMessage());
        // Each error dialog is dismissed, so the next dialogMessage call reads the newer dialog.
        ShadowDialog.getLatestDialog().dismiss();

        login("9000000000");
        // A ten-digit number with no account passes the length check and gets the portal's
        // not-registered message.
        assertEquals("This mobile number is not registered", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        TestSupport.account("Ravi", "Kumar", "9876543210");
        OTPScreen otp = TestSupport.start(OTPScreen.class, TestSupport.nextStarted(login("9876543210")));
        // The wrong code is the real one plus one, wrapped to six digits, so it always differs:
        // "123456" becomes "123457" and "999999" becomes "000000".
        String wrong = String.format("%06d", (Integer.parseInt(TestSupport.sms("9876543210")) + 1) % 1000000);
        ((EditText) otp.findViewById(R.id.edtOtp)).setText(wrong);
        TestSupport.click(otp.findViewById(R.id.btn_proceed));
        assertEquals("The verification code is not valid", TestSupport.dialogMessage());
    }

    @Test
    public void aResentCodeIsTextedAndVerifiesInBothModes() {
        TestSupport.account("Ravi", "Kumar", "9876543210");
        OTPScreen otp = TestSupport.start(OTPScreen.class, TestSupport.nextStarted(login("9876543210")));
        String first = TestSupport.sms("9876543210");
        TestSupport.click(otp.findViewById(R.id.layout_resend));
        // The resend reply arrives later, so the test waits for any toast before checking its
        // text.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A new verification code has been sent", ShadowToast.getTextOfLatestToast());
        // A resend must text a new code, which replaces the first one.
        assertNotEquals(first, TestSupport.sms("9876543210"));
        TestSupport.start(NavigationDrawerActivity.class, verify(otp, TestSupport.sms("9876543210")));

        // The second mode is sign-up for a new number, which must also get a resent code that
        // verifies.
        SignUpScreen signUp = Robolectric.buildActivity(SignUpScreen.class).setup().get();
        ((EditText) signUp.findViewById(R.id.edt_firstname)).setText("Asha");
        ((EditText) signUp.findViewById(R.id.edt_lastname)).setText("Rao");
        ((EditText) signUp.findViewById(R.id.edt_emailId)).setText("asha@mail.example");
        ((EditText) signUp.findViewById(R.id.edt_mobileno)).setText("9123456780");
        TestSupport.click(signUp.findViewById(R.id.btn_sign_in));
        OTPScreen signUpOtp = TestSupport.start(OTPScreen.class, TestSupport.nextStarted(signUp));
        String firstSignUpCode = TestSupport.sms("9123456780");
        TestSupport.click(signUpOtp.findViewById(R.id.layout_resend));
        // The sign-up resend shows no toast check here, so the test polls the texts until the code
        // changes.
        TestSupport.waitFor(() -> !TestSupport.sms("9123456780").equals(firstSignUpCode));
        TestSupport.start(NavigationDrawerActivity.class, verify(signUpOtp, TestSupport.sms("9123456780")));
    }
}
