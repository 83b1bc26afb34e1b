/*
 * Lists the user's saved addresses and lets them open the form to add another. onCreate only sets
 * the layout and preferences; onResume calls init, which sets up the views, starts a fresh address
 * list and requests the profile. The list is therefore refetched each time the screen comes back,
 * for instance after AddressActivity closes. The profile reply fills the list, binds it to the
 * RecyclerView through AdapterAddress and records whether the address limit is reached, which the
 * add-address link checks before opening the form.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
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

public class AddressSelectionActivity extends ScreenSecurity implements CommunicationWorkerDelegate, View.OnClickListener {
    ArrayList<AddressDetails> addresses;
    String userId;
    SharedPreferencesUtility preferences;
    Utils utils;
    ProgressDialogue progressDialog;
    TextView addAddressText;
    RecyclerView recyclerView;
    AdapterAddress adapter;
    /**
     * Kept as the server's string; only an exact "3" (ignoring case) marks the limit.
     */
    String addressCount;
    /**
     * Stays false until the first profile reply, so a tap before it arrives still opens the form.
     */
    boolean maxAddressReached = false;
    public  long  bLastClickTime = 0;
    /**
     * Runs on every resume and reads preferences, which is already set because onCreate always
     * runs before onResume.
     */
    private void init() {

        addAddressText = findViewById(R.id.txt_add_address);
        // OR-ing adds the underline while keeping the text's existing paint flags.
        addAddressText.setPaintFlags(addAddressText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addAddressText.setText(getString(R.string.title_add_address));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialogue();
        // A new dialog object replaces the field on each resume, and the reply dismisses whichever
        // one the field holds at that time.
        progressDialog.onCreateDialog(this);
        getSupportActionBar().setTitle(R.string.title_select_address);
        utils = new Utils(this);
        recyclerView = findViewById(R.id.recycler_view_address);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        userId = preferences.getString("key_user_id", "");

        // A fresh list on each resume makes a refetch replace the earlier entries rather than
        // append to them.
        addresses = new ArrayList<>();
        // Offline, an error dialog is shown, the list stays empty and the limit flag keeps the
        // value from any earlier reply.
        if(Utils.isNetworkAvailable(AddressSelectionActivity.this)) {
            getProfileDetails();
        }else{
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
        addAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                if(maxAddressReached) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.max_add_limit), Toast.LENGTH_SHORT).show();
                }else {
                    // No extras are passed, so AddressActivity opens in add mode.
                    startActivity(new Intent(AddressSelectionActivity.this, AddressActivity.class));
                }
            }
        });
    }

    /**
     * Needs init to have created progressDialog first; the reply is handled in onGotResponse under
     * "User/getMyProfile".
     */
    public void getProfileDetails() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        System.out.println("I/P getMyProfile=" + new Gson().toJson(params));
        new APIClient(params, "User/getMyProfile", this, this);
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_selection);
        preferences = new SharedPreferencesUtility(this);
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
                progressDialog.dismiss();
                System.out.println("O/P " + endpoint + " =" + response);
                if (success) {
                    // "Success" must match exactly, while "fail" is matched ignoring case; any
                    // other status gets the generic error.
                    if (response.getString("Status").equals("Success")) {
                        JSONObject object = response.getJSONArray("data").getJSONObject(0);
                        JSONArray addressArray = object.getJSONArray("addresses");
                        addressCount = object.getString("addresscount");
                        // A count of "2" clears the flag and re-enables the link; "3" sets it, and
                        // the link stays tappable but shows the limit toast instead of opening the
                        // form.
                        if(addressCount.equalsIgnoreCase("3")) {
                            maxAddressReached = true;
                        }else {
                            maxAddressReached = false;
                            addAddressText.setClickable(true);
                            addAddressText.setEnabled(true);
                        }
                        // Each entry is parsed by Gson into an AddressDetails; an empty array
                        // leaves an empty list on screen.
                        for (int i = 0; i < addressArray.length(); i++) {
                            AddressDetails addressDetails = new Gson().fromJson(addressArray.getJSONObject(i).toString(), AddressDetails.class);
                            addresses.add(addressDetails);
                        }
                        // A new adapter is created and set on every successful reply, replacing
                        // the previous one.
                        adapter = new AdapterAddress(addresses,"0",AddressSelectionActivity.this);
                        recyclerView.setAdapter(adapter);
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject object = response.getJSONArray("data").getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(object.getString("result"), AddressSelectionActivity.this);

                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(object.getString("result"), AddressSelectionActivity.this);
                        } else {
                            utils.showErrorDialog(object.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            }catch (Exception ex) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }
    }

    /**
     * Calling init here rather than in onCreate is what refreshes the list after returning from
     * the address form.
     */
    @Override
    protected void onResume() {
        super.onResume();
        init();
    }
}
