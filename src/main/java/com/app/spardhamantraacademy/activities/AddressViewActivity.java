/*
 * Shows the user's saved addresses with a button that opens the address form in add mode. onCreate
 * sets the layout and creates the preferences and one progress dialog; every onResume runs init,
 * which resets the list and asks for the profile through getProfileDetails. The isWSCalled flag
 * keeps a single profile request in flight: it is set when the request is sent and cleared when
 * its reply arrives. The reply fills the list, binds it through AdapterAddress, and greys out and
 * disables the button when the server reports three addresses.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.app.spardhamantraacademy.Adapter.AdapterAddress;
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

public class AddressViewActivity extends ScreenSecurity implements CommunicationWorkerDelegate,View.OnClickListener{
    ArrayList<AddressDetails> addresses;
    String userId;
    Button addButton;
    SharedPreferencesUtility preferences;
    Utils utils;
    ProgressDialogue progressDialog;
    RecyclerView recyclerView;
    AdapterAddress adapter;
    String addressCount;
    /**
     * Carries over between resumes, so init sets the button from the last reply's value until the
     * new reply updates it.
     */
    boolean maxAddressReached = false;
    public static String addressId;
    /**
     * True from sending a profile request until onGotResponse receives its reply, so resumes in
     * between send no new request.
     */
    private boolean isWSCalled = false;
    public  long  bLastClickTime = 0;
    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_profile);
        utils = new Utils(this);
        recyclerView = findViewById(R.id.recycler_view_address);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        userId = preferences.getString("key_user_id", "");
        // A new list each resume; a pending reply adds to whichever list the field holds when it
        // arrives, which is the one created here last.
        addresses = new ArrayList<>();
        addButton = findViewById(R.id.btn_add_address);
        addButton.setOnClickListener(this);
        // Setting the listener makes the button clickable again; at the limit it stays off.
        addButton.setClickable(!maxAddressReached);
        // Offline, only a short toast appears and the list stays empty.
        if(Utils.isNetworkAvailable(AddressViewActivity.this)) {
            getProfileDetails();
        }else {
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    public void getProfileDetails() {
        // Example: the first resume sends a request and sets the flag; a second resume before the
        // reply skips this block; the reply then clears the flag for the next resume.
        if (!isWSCalled) {
            progressDialog.onCreateDialog(this);
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
            isWSCalled = true;
            new APIClient(params, "User/getMyProfile", this, this);
        }
    }

    @Override
    public void onClick(View view) {

        // Clicks within 1000 ms of the last accepted one are ignored, e.g. 5000 ms then 5400 ms;
        // the reference time moves only on accepted clicks.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.btn_add_address:
                // No extras are passed, so AddressActivity opens in add mode.
                startActivity(new Intent(AddressViewActivity.this, AddressActivity.class));
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_view);
        preferences = new SharedPreferencesUtility(this);
        // One dialog for the screen, so a reply after a second resume dismisses the one it showed.
        progressDialog = new ProgressDialogue();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGotResponse(boolean success, String endpoint, JSONObject response) {
        if (endpoint.equalsIgnoreCase("User/getMyProfile")) {
            try {
                // Cleared before any parsing, so even a reply that fails to parse lets the next
                // resume fetch again.
                isWSCalled = false;
                progressDialog.dismiss();
                System.out.println("O/P " + endpoint + " =" + response);
                if (success) {
                    if (response.getString("Status").equals("Success")) {
                        JSONObject object = response.getJSONArray("data").getJSONObject(0);
                        JSONArray addressArray = object.getJSONArray("addresses");
                        addressCount = object.getString("addresscount");
                        // At "3" the button turns gray and unclickable; any other count restores
                        // the primary dark colour and clickability.
                        if(addressCount.equalsIgnoreCase("3")) {
                            maxAddressReached = true;
                            addButton.setClickable(false);
                            addButton.setBackgroundColor(getResources().getColor(R.color.colorGray));
                        }else {
                            maxAddressReached = false;
                            addButton.setClickable(true);
                            addButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                        }
                        // Each entry is parsed by Gson into an AddressDetails and appended; an
                        // empty array shows an empty list.
                        for (int i = 0; i < addressArray.length(); i++) {
                            AddressDetails addressDetails = new Gson().fromJson(addressArray.getJSONObject(i).toString(), AddressDetails.class);
                            addresses.add(addressDetails);
                        }
                        // A new adapter is created and set on each successful reply.
                        adapter = new AdapterAddress(addresses,"0",AddressViewActivity.this);
                        recyclerView.setAdapter(adapter);
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject object = response.getJSONArray("data").getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(object.getString("result"), AddressViewActivity.this);

                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(object.getString("result"), AddressViewActivity.this);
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
        }
    }

    /**
     * Running init on every resume refetches the list after the address form closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        init();
    }
}
