/*
 * Shows the user's profile: it fetches the name, contact details and address summary from the
 * server, lets the user edit the first and last name, and opens the address screens. init wires
 * the views and click handlers and starts the first fetch. getProfileDetails and editProfileName
 * send encrypted parameters through APIClient with this activity as delegate, and onGotResponse
 * chooses a branch by API name to fill the views or finish an edit. isWSCalled allows one request
 * at a time across both endpoints, flagRefreshProfile makes onResume fetch again after an address
 * screen, and editMode switches the save menu item through invalidateOptionsMenu.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Model.AddressDetails;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends ScreenSecurity implements CommunicationWorkerDelegate {
    public static RecyclerView rvAddress;
    EditText firstNameEdit, lastNameEdit;
    TextView emailText,mobileText, helplineText,addressText,noAddressText,addressTitle,profileTitle;
    /**
     * firstName and lastName are captured from the edit fields when the user saves and are what
     * editProfileName sends; the other strings are filled from the getMyProfile response.
     */
    String firstName, lastName,userId,email,mobileNumber,helplineNumber,addressCount,expiryDate;
    ArrayList<AddressDetails> addressList;
    MenuItem edtMenu;
    /**
     * Set just before an address screen is started and cleared when a getMyProfile response
     * arrives, so onResume fetches again only after returning from one of those screens.
     */
    private boolean flagRefreshProfile = false;
    /**
     * Guards both web calls: while true, getProfileDetails and editProfileName return without
     * sending, so a save tapped during a profile load is ignored. onGotResponse resets it for
     * either API.
     */
    private boolean isWSCalled = false;
    Button addAddressButton;
    String name;
    Utils utils;
    LinearLayout profileDetailLayout;
    SharedPreferencesUtility preferences;
    /**
     * editMode decides whether the save menu item or the edit icon is shown. addressLimitReached
     * and hasAddresses come from the last profile response and steer the address button.
     */
    boolean editMode =false,addressLimitReached=false,hasAddresses = false;
    /**
     * Shared by both click listeners, so a tap on either view within one second of the last
     * accepted tap on either is dropped.
     */
    public long bLastClickTime = 0;
    Bundle extras;
    ImageView editIcon;
    ProgressDialogue progressDialogue;

    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_profile);
        preferences = new SharedPreferencesUtility(this);
        utils=new Utils(this);
        firstNameEdit = findViewById(R.id.edt_first_name);
        lastNameEdit = findViewById(R.id.edt_last_name);
        emailText = findViewById(R.id.tv_email_id);
        addressTitle = findViewById(R.id.title_address);
        addAddressButton = findViewById(R.id.btn_add_address);
        helplineText=findViewById(R.id.tv_helpline_number);
        mobileText = findViewById(R.id.tv_mobile_no);
        addressText=findViewById(R.id.tv_address);
        noAddressText = findViewById(R.id.txt_no_address);
        // The user id saved in preferences becomes reg_id in both requests; it falls back to an
        // empty string when nothing is stored.
        userId = preferences.getString("key_user_id","");
        progressDialogue = new ProgressDialogue();
        profileTitle = findViewById(R.id.title_profile);
        editIcon = findViewById(R.id.ivProfileEdit);

        profileTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: with an accepted tap at 5000 ms, a tap at 5600 ms returns here and one
                // at 6100 ms goes through and becomes the new reference time.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000){
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();

                // Unlocks both name fields, puts the cursor at the end of the first name and
                // rebuilds the menu so onCreateOptionsMenu shows the save item.
                firstNameEdit.setEnabled(true);
                lastNameEdit.setEnabled(true);
                firstNameEdit.setSelection(firstNameEdit.getText().toString().length());
                editMode = true;
                invalidateOptionsMenu();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(firstNameEdit, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000){
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // With at least one address the button opens the address list and stores "0" under
                // is_default_add. The address limit is checked only when there are no addresses.
                if (hasAddresses) {
                    flagRefreshProfile = true;
                    startActivity(new Intent(ProfileActivity.this, AddressViewActivity.class));
                    preferences.setString("is_default_add","0");
                }else{
                    // With no addresses, the button shows a toast if the limit flag is set.
                    // Otherwise it opens the add screen and stores "1" under is_default_add.
                    if (addressLimitReached) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.max_add_limit), Toast.LENGTH_SHORT).show();
                    }else{
                        flagRefreshProfile = true;
                        startActivity(new Intent(ProfileActivity.this, AddressActivity.class));
                        preferences.setString("is_default_add","1");
                    }
                }

            }
        });

        // The first profile fetch starts here, before the extras are read and addressList is
        // created.
        getProfileDetails();
        profileDetailLayout = findViewById(R.id.layout_profile_detail);
        extras = getIntent().getExtras();
        // When the screen is opened with extras and key_from_subscription is "true", the profile
        // detail block is hidden. Other extra values leave the layout's own visibility, and with
        // no extras it is made visible.
        if (extras != null) {
            if (extras.getString("key_from_subscription").equalsIgnoreCase("true")) {
                profileDetailLayout.setVisibility(View.GONE);
            }
        }else{
            profileDetailLayout.setVisibility(View.VISIBLE);
        }
        addressList = new ArrayList<>();
    }

    /**
     * Sends the edited names, captured by onOptionsItemSelected after validation, to
     * User/updateMyProfileName. Every value is passed through aesEnc_CBC, and the progress dialog
     * stays up until onGotResponse dismisses it.
     */
    private void editProfileName() {
        if (!isWSCalled) {
            isWSCalled = true;
            progressDialogue.onCreateDialog(ProfileActivity.this);
            progressDialogue.show();
            HashMap<String, String> map = new HashMap<>();
            map.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            map.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
            map.put("first_name", EncryptDecrypt.aesEnc_CBC(firstName));
            map.put("last_name", EncryptDecrypt.aesEnc_CBC(lastName));
            new APIClient(map, "User/updateMyProfileName", ProfileActivity.this, ProfileActivity.this);
        }
    }


    /**
     * Requests User/getMyProfile with the encrypted user id and stored imei_no. It shows a network
     * toast when offline and silently does nothing while another call is in flight.
     */
    public void getProfileDetails() {
        if (Utils.isNetworkAvailable(ProfileActivity.this)) {
            if (!isWSCalled) {
                isWSCalled = true;
                progressDialogue.onCreateDialog(ProfileActivity.this);
                progressDialogue.show();
                HashMap<String, String> map = new HashMap<>();
                map.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
                map.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
                System.out.println("I/P getMyProfile=" + new Gson().toJson(map));
                new APIClient(map, "User/getMyProfile", ProfileActivity.this, ProfileActivity.this);
            }
        } else {
            Toast.makeText(this,getResources().getString(R.string.error_network),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item is visible only in edit mode and the pencil icon only outside it. Callers
        // change editMode and then call invalidateOptionsMenu to reach this.
        getMenuInflater().inflate(R.menu.menu_edit_address, menu);
        edtMenu = menu.findItem(R.id.action_edt_address);
        if (editMode){
            edtMenu.setVisible(true);
            editIcon.setVisibility(View.GONE);
        }else{
            edtMenu.setVisible(false);
            editIcon.setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public void onGotResponse(boolean success, String apiName, JSONObject response) {
        // Both branches first reset isWSCalled and dismiss the progress dialog, so a later request
        // can start whatever the outcome. Any JSON or parsing exception falls into a catch that
        // shows the generic error.
        if (apiName.equalsIgnoreCase("User/getMyProfile")) {
            try {
                isWSCalled = false;
                flagRefreshProfile = false;
                progressDialogue.dismiss();
                System.out.println("O/P " + apiName + " =" + response);
                if (success) {
                    try {
                        if (response.getString("Status").equals("Success")) {
                            JSONObject json = response.getJSONArray("data").getJSONObject(0);

                            name = json.getString("name");
                            preferences.setString("key_user_name", name);
                            // The name is split on single spaces and only the first two pieces are
                            // used: "Asha Rao" fills "Asha" and "Rao", "Asha K Rao" shows "K" as
                            // the last name, and "Asha" leaves the last name empty.
                            String[] splited = name.split(" ");

                            email = json.getString("email_id");
                            mobileNumber = json.getString("mobileNumber");
                            helplineNumber = json.getString("HelpLineNumber");
                            addressCount=json.getString("addresscount");
                            expiryDate = json.getString("expiry_date");

                            // The add path is blocked when the server's address count is exactly
                            // "3"; any other value clears the flag.
                            if (addressCount.equalsIgnoreCase("3")){
                                addressLimitReached = true;
                            }else {
                                addressLimitReached = false;
                            }

                            firstNameEdit.setText(splited[0]);
                            lastNameEdit.setText(splited.length > 1 ? splited[1] : "");
                            helplineText.setText(getString(R.string.help_line_number)+helplineNumber);
                            emailText.setText(email);
                            mobileText.setText(mobileNumber);

                            JSONArray addressArray = json.getJSONArray("addresses");
                            // An empty address list shows the no-address text and labels the
                            // button as add. Otherwise the button becomes view-more and the
                            // summary text is shown.
                            if (addressArray.length()==0){
                                hasAddresses = false;
                                noAddressText.setVisibility(View.VISIBLE);
                                addressText.setVisibility(View.GONE);
                                addAddressButton.setText(getResources().getString(R.string.btn_add));
                            }else{
                                hasAddresses =  true;
                                addAddressButton.setText(getResources().getString(R.string.btn_view_more));
                                addressText.setVisibility(View.VISIBLE);
                                noAddressText.setVisibility(View.GONE);
                                for (int i=0;i<addressArray.length();i++){
                                    JSONObject addressObject = addressArray.getJSONObject(i);
                                    AddressDetails addressDetails = new Gson().fromJson(addressObject.toString(), AddressDetails.class);
                                    // Only addresses marked isdefault "1" are written to the
                                    // summary, so with several defaults the last one wins, and
                                    // with none the text keeps whatever it showed before.
                                    if (addressDetails.getIsdefault().equalsIgnoreCase("1")){
                                    addressText.setText(addressDetails.getPinCode()+"\n"+addressDetails.getState()+"\n"+addressDetails.getAddress()+"\n"+addressDetails.getLocality()+"\n"+addressDetails.getCity());
                                    }
                               }}
                        } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                            JSONObject json = response.getJSONArray("data").getJSONObject(0);
                            // When loading the profile, error 104 shows nothing, 105 shows the
                            // message and moves to login, and any other code shows the server's
                            // result text.
                            if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                                // error code 104 is ignored when loading the profile
                            } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                                utils.showErrorDialogMoveToLogin(json.getString("result"), ProfileActivity.this);
                            } else {
                                utils.showErrorDialog(json.getString("result"));
                            }
                        } else {
                            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                        }
                    } catch (Exception e) {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        } else if (apiName.equalsIgnoreCase("User/updateMyProfileName")) {
            try {
                isWSCalled = false;
                progressDialogue.dismiss();
                System.out.println("O/P " + apiName + " =" + response);
                if (success) {
                    try {
                        if (response.getString("Status").equals("Success")) {

                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            // After a successful save, editing is switched off, the menu is
                            // rebuilt, and the profile is fetched again. isWSCalled was already
                            // reset above, so this fetch is not blocked.
                            editMode = false;
                            invalidateOptionsMenu();
                            firstNameEdit.setEnabled(false);
                            lastNameEdit.setEnabled(false);
                            if (addressList.size()>0){
                                addressList.clear();
                            }

                            getProfileDetails();

                            // The stored user name is set from the edited fields right away. The
                            // refetch overwrites key_user_name again with the server's name when
                            // its response arrives.
                            preferences.setString("key_user_name", firstNameEdit.getText().toString()+" "+lastNameEdit.getText().toString());

                        } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                            JSONObject json = response.getJSONArray("data").getJSONObject(0);
                            // For a name update, both 104 and 105 show the message and move to
                            // login, unlike the profile load, which ignores 104.
                            if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                                utils.showErrorDialogMoveToLogin(json.getString("result"), this);
                            } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                                utils.showErrorDialogMoveToLogin(json.getString("result"), this);
                            } else {
                                utils.showErrorDialog(json.getString("result"));
                            }
                        } else {
                            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                        }
                    } catch (Exception e) {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }
    }

    /**
     * Accepts an empty string or at least three characters: "Al" fails, "Ann" passes. The empty
     * case is already rejected earlier in onOptionsItemSelected.
     */
    public static boolean isValidNameLength(String name) {
        return (name.isEmpty() || name.length() >= 3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_edt_address:
                // Save works only in edit mode. The checks run in order (first name present, first
                // name length, last name present), and only the first failure is shown as a dialog
                // before any network check.
                if (editMode){
                    firstName = firstNameEdit.getText().toString();
                    lastName = lastNameEdit.getText().toString();
                    if (firstName.isEmpty()) {
                        utils.showErrorDialog(getResources().getString(R.string.error_enter_firstname));
                    }else if(!isValidNameLength(firstName)){
                        utils.showErrorDialog(getResources().getString(R.string.error_enter_first_name_length));
                    } else if (lastName.isEmpty()) {
                        utils.showErrorDialog(getResources().getString(R.string.error_enter_lastname));
                    } else {
                        if (Utils.isNetworkAvailable(ProfileActivity.this)) {
                            editProfileName();
                        } else {
                            utils.showErrorDialog(getResources().getString(R.string.error_network));
                        }
                    }
                }
                break;
            // The action-bar up arrow behaves like the back button; in both cases the superclass
            // result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refreshes the profile after an address screen opened from this activity, so the
        // address summary and limit flags reflect any changes made there.
        if (flagRefreshProfile) {
            getProfileDetails();
        }
    }



}
