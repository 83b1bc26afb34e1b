/*
 * Shows an address form that either adds a new address or, when launched with an AddressDetails
 * under "key_address_obj", edits that one. In edit mode the fields are pre-filled, the add button
 * is hidden and the action-bar edit item submits instead. Both paths go through validation, which
 * re-reads the fields, checks them in order and calls submitAddress. Typing a sixth pin-code
 * character sends a "getPincode" lookup whose reply fills city and state. Both network calls
 * report back to onGotResponse, which tells them apart by the endpoint string and dismisses the
 * shared progress dialog before handling the result.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;

import org.json.JSONObject;

public class AddressActivity extends ScreenSecurity implements View.OnClickListener, CommunicationWorkerDelegate {
    EditText pinCodeField;
    EditText addressField;
    EditText localityField;
    EditText cityField;
    EditText stateField;
    Button addButton;
    String userId;
    /**
     * Raw preference value; only "1" (any case) turns isDefault to "1", anything else, including
     * an empty string, gives "0".
     */
    String defaultAddressFlag;
    SharedPreferencesUtility preferences;
    ProgressDialogue progressDialog;
    /**
     * Sent as address_id: stays "0" when no address was passed in, and edit mode replaces it with
     * the passed address's own id.
     */
    String addressId = "0";
    AddressDetails addressDetails;
    Bundle extras;
    Utils utils;
    /**
     * Sent as the isDefault parameter; starts from the stored preference and, in edit mode, is
     * overwritten by the edited address's own flag.
     */
    String isDefault = "0";
    MenuItem  editMenuItem;
    /**
     * These five hold the passed address's values at first; validation re-reads them from the
     * fields before each submit, so the request carries what is on screen.
     */
    String pinCode;
    String state;
    String area;
    String locality;
    String city;
    /**
     * Elapsed-realtime milliseconds of the last accepted click, used by onClick to drop repeats
     * within one second.
     */
    public  long  bLastClickTime = 0;

    /**
     * Called from onCreate after setContentView, since every findViewById here needs the inflated
     * layout.
     */
    private void init(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_profile);
        preferences = new SharedPreferencesUtility(this);
        progressDialog = new ProgressDialogue();

        addButton = findViewById(R.id.btn_add_address);
        addButton.setOnClickListener(this);
        userId = preferences.getString("key_user_id", "");
        defaultAddressFlag = preferences.getString("is_default_add", "");
        if(defaultAddressFlag.equalsIgnoreCase("1")){
            isDefault = "1";
        }else {
            isDefault = "0";
        }
        pinCodeField = findViewById(R.id.edt_pin_code);
        addressField = findViewById(R.id.edt_address);
        localityField = findViewById(R.id.edt_locality);
        cityField = findViewById(R.id.edt_city);
        stateField = findViewById(R.id.edt_state);
        // Any non-null extras bundle switches the screen to edit mode and is read as holding an
        // AddressDetails under "key_address_obj".
        extras = getIntent().getExtras();
        utils = new Utils(this);
        if (extras != null) {
            addressDetails = (AddressDetails) extras.getSerializable("key_address_obj");
            pinCode = addressDetails.getPinCode();
            state = addressDetails.getState();
            area = addressDetails.getAddress();
            locality = addressDetails.getLocality();
            isDefault = addressDetails.getIsdefault();
            System.out.print("&&&default" + isDefault);
            city = addressDetails.getCity();
            pinCodeField.setText(pinCode);
            stateField.setText(state);
            addressField.setText(area);
            localityField.setText(locality);
            cityField.setText(city);
            addressId = addressDetails.getAddressId();

            // In edit mode submission moves to the edit menu item that onCreateOptionsMenu adds.
            addButton.setVisibility(View.GONE);
        }
        // The watcher is attached after the fields are pre-filled, so setting a six-character pin
        // code from the passed address does not start a lookup that would overwrite its stored
        // city and state.
        pinCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A complete 6-digit pin code triggers a lookup of city and state
                if (charSequence.toString().length() == 6) {
                    // The check runs whenever the length becomes exactly 6, so deleting the last
                    // digit and retyping it sends another request, while a seventh character
                    // (length 7) sends none.
                    if(Utils.isNetworkAvailable(AddressActivity.this)) {
                        progressDialog.onCreateDialog(AddressActivity.this);
                        progressDialog.show();
                        System.out.println("I/P getPincode=" + new Gson().toJson(charSequence.toString()));
                        // The reply arrives in onGotResponse tagged with the endpoint
                        // "getPincode".
                        new APIClient(charSequence.toString(), AddressActivity.this, "getPincode");
                    }else {
                        utils.showErrorDialog(getResources().getString(R.string.error_network));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Checks pin code, state, address, locality and city in that order and shows only the first
     * error; with pin code and state both blank, only the pin-code error appears. isEmpty does not
     * trim, so a field holding only spaces passes. Submits only when all five are filled and a
     * network is available.
     */
    private void validation() {
        pinCode = pinCodeField.getText().toString();
        state = stateField.getText().toString();
        area = addressField.getText().toString();
        locality = localityField.getText().toString();
        city = cityField.getText().toString();
        if (pinCode.isEmpty()) {
            utils.showErrorDialog(getResources().getString(R.string.error_enter_pin_code));
        }else if (state.isEmpty()) {
            utils.showErrorDialog(getResources().getString(R.string.error_enter_state));
        }else if (area.isEmpty()) {
            utils.showErrorDialog(getResources().getString(R.string.error_enter_address));
        }else if (locality.isEmpty()) {
            utils.showErrorDialog(getResources().getString(R.string.error_enter_locality));
        }else if (city.isEmpty()) {
            utils.showErrorDialog(getResources().getString(R.string.error_enter_city));
        }else {
            if(Utils.isNetworkAvailable(AddressActivity.this)) {
                submitAddress();
            }else {
                utils.showErrorDialog(getResources().getString(R.string.error_network));
            }
        }
    }
    /**
     * Relies on validation having just refreshed the five value fields. Each value is encrypted on
     * its own with aesEnc_CBC before going into the map, and the reply comes to onGotResponse
     * under "User/addUpdateAddress".
     */
    void submitAddress(){
        progressDialog.onCreateDialog(this);
        progressDialog.show();
        HashMap<String, String > params = new HashMap<>();
        params.put("reg_id",EncryptDecrypt.aesEnc_CBC(userId));
        // The stored "imei_no" falls back to an empty string when absent, and that is encrypted
        // and sent as it is.
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("address_id", EncryptDecrypt.aesEnc_CBC(addressId));
        params.put("pincode", EncryptDecrypt.aesEnc_CBC(pinCode));
        params.put("area", EncryptDecrypt.aesEnc_CBC(area));
        params.put("locality", EncryptDecrypt.aesEnc_CBC(locality));
        params.put("state", EncryptDecrypt.aesEnc_CBC(state));
        params.put("city", EncryptDecrypt.aesEnc_CBC(city));
        params.put("isDefault", EncryptDecrypt.aesEnc_CBC(isDefault));
        System.out.println("I/P addUpdateAddress="+new Gson().toJson(params));
        new APIClient(params,"User/addUpdateAddress",this,this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {

        // Example: a click accepted at 5000 ms makes one at 5600 ms return here (600 < 1000),
        // while one at 6100 ms is accepted and becomes the new reference.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.btn_add_address:
                validation();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        init();
    }

    /**
     * The edit menu is inflated only when extras exist; otherwise the menu stays empty, findItem
     * returns null and editMenuItem is null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        extras = getIntent().getExtras();
        if (extras != null) {
            inflater.inflate(R.menu.menu_edit_address1, menu);
        }
        editMenuItem = menu.findItem(R.id.action_edt_address);
        return true;
    }

    @Override
    public void onGotResponse(boolean success, String endpoint, JSONObject response) {
        // Endpoint names are matched ignoring case.
        if(endpoint.equalsIgnoreCase("User/addUpdateAddress")) {
            try {
                // Dismissing before any parsing means every later branch, including the catch,
                // leaves the dialog closed.
                progressDialog.dismiss();
                System.out.println("O/P " + endpoint +  " ="+response);
                if (success) {
                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                        JSONObject object = response.getJSONArray("data").getJSONObject(0);
                        // On success the form closes through the inherited back handling, then the
                        // server's "result" text from the first data entry is shown.
                        super.onBackPressed();
                        Toast.makeText(this, object.getString("result"), Toast.LENGTH_SHORT).show();
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject object = response.getJSONArray("data").getJSONObject(0);
                        // Both session error codes send the user to login with the server's
                        // message; any other failure code just shows that message.
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(object.getString("result"),AddressActivity.this);

                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(object.getString("result"),AddressActivity.this);
                        } else {
                            utils.showErrorDialog(object.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception ex) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }else if(endpoint.equalsIgnoreCase("getPincode")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + endpoint +  " ="+response);
                    if (success) {
                        // A valid lookup fills city and state; an invalid one clears both, so
                        // values left from an earlier pin code are not kept.
                        if (response.getBoolean("correctJson")) {
                            cityField.setText(response.getString("city"));
                            stateField.setText(response.getString("state"));
                        } else {
                            if (!response.getBoolean("correctJson")) {
                                cityField.setText("");
                                stateField.setText("");
                                Toast.makeText(this, "Unable to get postal info", Toast.LENGTH_SHORT).show();
                            } else {
                                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                            }
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } catch(Exception ex){
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }

            }
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // This item exists only in edit mode, so the branch submits an update carrying the
            // existing addressId.
            case R.id.action_edt_address:
                validation();

                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
