/*
 * Drives the address screens on Robolectric and checks the results against the portal's record of
 * the logged-in user. The first test adds an address by pincode lookup, hits the required-field
 * error, then hits the cap of three. The second sets a default on the selection screen, and the
 * third adds and edits from the profile's address list. Screens are reached either by clicking
 * through from ProfileActivity and replaying the intent it started, or by building the activity
 * directly.
 */
package com.app.spardhamantraacademy;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.app.spardhamantraacademy.activities.AddressActivity;
import com.app.spardhamantraacademy.activities.AddressSelectionActivity;
import com.app.spardhamantraacademy.activities.AddressViewActivity;
import com.app.spardhamantraacademy.activities.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalApi;
import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest extends PhoneTest {
    /**
     * The server's record of the logged-in user; its addresses list shows what each request saved.
     */
    private PortalApi.User user;

    @Before
    public void setUp() {
        // The value returned by loggedIn is the key into the portal's users.
        user = PortalServer.api.users.get(TestSupport.loggedIn());
    }

    private static void type(AddressActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String field(AddressActivity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    /** The profile's address button, once the profile has loaded. */
    private static Intent profileAddressButton() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits until the first-name field is filled, so the profile request has finished before
        // the address button is clicked.
        TestSupport.waitFor(() -> ((EditText) profile.findViewById(R.id.edt_first_name)).getText().length() > 0);
        TestSupport.click(profile.findViewById(R.id.btn_add_address));
        // Returns the intent the profile started, so callers launch the address screen with the
        // same extras it gets in the app.
        return TestSupport.nextStarted(profile);
    }

    @Test
    public void anAddressIsLookedUpByPincodeCheckedAndSavedUpToThree() {
        AddressActivity screen = TestSupport.start(AddressActivity.class, profileAddressButton());
        // An unknown pincode must produce the postal-info toast instead of filling any field.
        type(screen, R.id.edt_pin_code, "999999");
        TestSupport.waitFor(() -> "Unable to get postal info".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(screen, R.id.edt_pin_code, "110001");
        // A known pincode fills both city and state from the lookup.
        TestSupport.waitFor(() -> field(screen, R.id.edt_city).equals("Central Delhi"));
        assertEquals("Delhi", field(screen, R.id.edt_state));
        // Street and locality are still empty, so saving must fail with the enter-address dialog
        // and nothing must reach the server.
        TestSupport.click(screen.findViewById(R.id.btn_add_address));
        assertEquals(application.getString(R.string.error_enter_address), TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(user.addresses.isEmpty());

        type(screen, R.id.edt_address, "12 Park Street");
        type(screen, R.id.edt_locality, "Connaught Place");
        TestSupport.click(screen.findViewById(R.id.btn_add_address));
        // The screen finishing marks the save as done. The first address is stored with isdefault
        // 1.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("Central Delhi", user.addresses.get(0).get("city").getAsString());
        assertEquals("1", user.addresses.get(0).get("isdefault").getAsString());

        // Two more saved addresses bring the server's count to three.
        SubscriptionTest.savedAddress(user.id, "411001", "0");
        SubscriptionTest.savedAddress(user.id, "411001", "0");
        AddressActivity fourth = Robolectric.buildActivity(AddressActivity.class).setup().get();
        // Every field gets the same text, so no field check can stop the save before the count
        // check does.
        for (int field : new int[]{R.id.edt_pin_code, R.id.edt_address, R.id.edt_locality, R.id.edt_city, R.id.edt_state}) {
            type(fourth, field, "411001");
        }
        TestSupport.click(fourth.findViewById(R.id.btn_add_address));
        // With three addresses already stored, the fourth is refused and the count stays at 3.
        assertEquals("You can add at most three addresses", TestSupport.dialogMessage());
        assertEquals(3, user.addresses.size());
    }

    @Test
    public void theSelectionScreenSetsTheDefaultAddress() {
        // Row 0 starts as the default and row 1 does not.
        SubscriptionTest.savedAddress(user.id, "110001", "1");
        SubscriptionTest.savedAddress(user.id, "411001", "0");
        AddressSelectionActivity screen = Robolectric.buildActivity(AddressSelectionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view_address);
        TestSupport.click(TestSupport.row(list, 1).findViewById(R.id.txt_set_as_default));
        // Making row 1 the default must also clear row 0's flag, leaving exactly one default.
        TestSupport.waitFor(() -> user.addresses.get(1).get("isdefault").getAsString().equals("1"));
        assertEquals("0", user.addresses.get(0).get("isdefault").getAsString());
        TestSupport.waitFor(() -> "Your default address has been saved".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theProfilesAddressListAddsAndEdits() {
        SubscriptionTest.savedAddress(user.id, "110001", "1");
        AddressViewActivity list = TestSupport.start(AddressViewActivity.class, profileAddressButton());
        TestSupport.click(list.findViewById(R.id.btn_add_address));
        // Add from the list opens the address form.
        assertEquals(AddressActivity.class.getName(), TestSupport.nextStarted(list).getComponent().getClassName());

        TestSupport.click(TestSupport.row((RecyclerView) list.findViewById(R.id.recycler_view_address), 0).findViewById(R.id.tv_edit_address));
        // The edit link opens the form prefilled with the saved address.
        AddressActivity edit = TestSupport.start(AddressActivity.class, TestSupport.nextStarted(list));
        assertEquals("12 Park Street", field(edit, R.id.edt_address));
        type(edit, R.id.edt_locality, "Janpath");
        // The edit is saved through the menu item and must update the existing address rather than
        // add one, so the size stays 1.
        shadowOf(edit).clickMenuItem(R.id.action_edt_address);
        TestSupport.waitFor(() -> user.addresses.get(0).get("locality").getAsString().equals("Janpath"));
        assertEquals(1, user.addresses.size());

        // Pausing and resuming reloads the list. Once a row is present, no dialog shown so far may
        // still be showing.
        AddressViewActivity resumed = Robolectric.buildActivity(AddressViewActivity.class).setup().pause().resume().get();
        TestSupport.row((RecyclerView) resumed.findViewById(R.id.recycler_view_address), 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
