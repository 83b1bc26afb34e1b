/*
 * Tests the profile screen. It must show the account's name, email, mobile and helpline once
 * loaded. A first name edited and saved from the menu must reach the portal, leave the field
 * disabled again and show up as "Ravindra Kumar" in the main screen's drawer after that screen
 * resumes. An account with an empty last name must fill only the first-name field.
 */
package com.app.spardhamantraacademy;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends PhoneTest {

    private static String text(ProfileActivity profile, int id) {
        // Reads any view on the profile screen as text, which the checks compare.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheAccountAndAnEditedNameIsSavedAndShownAgain() {
        String userId = TestSupport.account("Ravi", "Kumar", "9876543210");
        // The main screen is kept as a controller so it can be paused and resumed later, as
        // happens when coming back from the profile.
        ActivityController<NavigationDrawerActivity> main = Robolectric.buildActivity(NavigationDrawerActivity.class,
                TestSupport.logIn("9876543210")).setup();

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The fields are filled after the portal reply, so the test waits for the first name.
        TestSupport.waitFor(() -> text(profile, R.id.edt_first_name).equals("Ravi"));
        assertEquals("Kumar", text(profile, R.id.edt_last_name));
        assertEquals("ravi@mail.example", text(profile, R.id.tv_email_id));
        assertEquals("9876543210", text(profile, R.id.tv_mobile_no));
        assertEquals("Helpline: 1800-180-2020", text(profile, R.id.tv_helpline_number));

        // The title is tapped before typing; after saving, the test waits for the field to be
        // disabled again.
        TestSupport.click(profile.findViewById(R.id.title_profile));
        ((EditText) profile.findViewById(R.id.edt_first_name)).setText("Ravindra");
        shadowOf(profile).clickMenuItem(R.id.action_edt_address);
        // String.valueOf turns a missing toast text into "null", so the wait does not fail on it.
        TestSupport.waitFor(() -> "Your name has been updated".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Ravindra", PortalServer.api.users.get(userId).firstName);
        TestSupport.waitFor(() -> !profile.findViewById(R.id.edt_first_name).isEnabled());
        assertEquals("Ravindra", text(profile, R.id.edt_first_name));

        shadowOf(profile).clickMenuItem(android.R.id.home);
        // Resuming the main screen must make it read the saved name again and show first and last
        // name together.
        main.pause().resume();
        NavigationView drawer = main.get().findViewById(R.id.nav_view);
        assertEquals("Ravindra Kumar", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void aOneWordNameFillsTheFirstNameAndTheRestOfTheProfile() {
        TestSupport.account("Ravi", "", "9876543210");
        TestSupport.logIn("9876543210");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The mobile number is the wait's signal that loading has finished; only then are the two
        // name fields checked.
        TestSupport.waitFor(() -> text(profile, R.id.tv_mobile_no).equals("9876543210"));
        assertEquals("Ravi", text(profile, R.id.edt_first_name));
        assertEquals("", text(profile, R.id.edt_last_name));
    }
}
