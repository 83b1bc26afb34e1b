/*
 * Shows the order details of one plan, fetches the user's profile to find a default delivery
 * address, and on confirmation posts the order and loads the payment gateway page in a web view.
 * Views, listeners and the progress dialog are set up in init(), which onResume calls every time,
 * so each return to this screen re-runs the profile request and refreshes the address. Both
 * network calls go through APIClient with this activity as delegate, and their replies come back
 * to onGotResponse, which branches on the endpoint name. The three click handlers share one time
 * stamp, so taps less than a second apart are dropped.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Model.AddressDetails;
import com.app.spardhamantraacademy.Model.SubscribtionPlan;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.ApiService;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SubscriptionDetailActivity contains the details of a particular plan selected by user.
 */
public class SubscriptionDetailActivity extends ScreenSecurity implements View.OnClickListener, CommunicationWorkerDelegate {

    /**
     * Plan passed under "key_plan_obj". It is null when the screen was opened with the pg extras,
     * and addToSubscription checks for that before building a request.
     */
    SubscribtionPlan.Data.AllPlans selectedPlan;

    Button proceedButton;
    TextView planNameText, planDescText, planPriceText, addressText, noAddressText, planDurationText;
    RelativeLayout addAnotherAddressLayout, detailsLayout, webviewLayout, addressDetailLayout, titleLayout;
    ProgressDialogue progressDialog;
    Utils utils;
    String userId;
    /**
     * Elapsed-realtime of the last accepted tap, shared by the add-address, edit-address and
     * proceed handlers. A tap less than 1000 ms after it returns early. For example, a last tap at
     * 5000 and a new tap at 5600 differ by 600, so the new tap is ignored.
     */
    public long bLastClickTime = 0;
    /**
     * maxAddressesReached is set from the profile reply when addresscount is "3". While it is set,
     * the add-address tap goes straight to the selection screen.
     */
    boolean maxAddressesReached = false, initialized = false;

    ImageView editAddressImage;

    /**
     * Address count as the profile reply sends it. It is null until the first successful reply,
     * and while it is null the add-address tap does nothing unless the maximum flag is set.
     */
    String addressCount;

    SharedPreferencesUtility preferences;
    Bundle intentExtras;

    /**
     * address holds the last entry parsed from the reply's list, and defaultAddress holds the last
     * entry whose isdefault is "1". The edit icon passes defaultAddress on. Neither is reset
     * between replies.
     */
    AddressDetails address,defaultAddress;


    /**
     * Only the layout and preferences are set here. The rest waits for onResume, so it is rebuilt
     * on every return to this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail);
        preferences = new SharedPreferencesUtility(this);
    }


    /**
     * Posts the order for the selected plan, with every value encrypted by aesEnc_CBC. imei_no and
     * course_id come from preferences and fall back to an empty string before encryption. The
     * dialog shown here is dismissed in the AddToSubscription branch of onGotResponse.
     */
    private void addToSubscription() {
        // A screen opened with the pg extras instead of a plan object has no plan to order.
        if (selectedPlan == null) {
            utils.showErrorDialog(getString(R.string.error_something_went));
            return;
        }
        progressDialog.show();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        parameters.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        parameters.put("plan_id", EncryptDecrypt.aesEnc_CBC(selectedPlan.getPlan_id()));
        parameters.put("plan_price", EncryptDecrypt.aesEnc_CBC(selectedPlan.getPrice()));
        parameters.put("course_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("course_id", "")));
        System.out.println("I/P AddToSubscription=" + new Gson().toJson(parameters));
        new APIClient(parameters, "Subscription/AddToSubscription", this, this);
    }

    /**
     * Called from onResume, so finding views, attaching listeners, creating a progress dialog and
     * requesting the profile all happen again on each resume.
     */
    private void init() {

        //This line add the action bar default back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_order_detail);

        // Read before the profile request below, which sends it as reg_id, and reused by
        // addToSubscription as user_id.
        userId = preferences.getString("key_user_id", "");

        utils = new Utils(this);

        proceedButton = findViewById(R.id.btn_proceed_to_pay);
        planNameText = findViewById(R.id.tv_plan_name);
        planDescText = findViewById(R.id.tv_plan_details);
        planPriceText = findViewById(R.id.tv_plan_price);
        planDurationText = findViewById(R.id.tv_plan_durartion);
        addAnotherAddressLayout = findViewById(R.id.layout_add_another_address);
        detailsLayout = findViewById(R.id.layout_details);
        webviewLayout = findViewById(R.id.layout_webview);
        proceedButton.setOnClickListener(this);
        noAddressText = findViewById(R.id.txt_no_address);

        // A new dialog is built on each init and replaces the one from the previous resume.
        progressDialog = new ProgressDialogue();
        progressDialog.onCreateDialog(this);

        intentExtras = getIntent().getExtras();

        //Get data from the getIntent()
        selectedPlan = (SubscribtionPlan.Data.AllPlans) getIntent().getSerializableExtra("key_plan_obj");

        // The plan object takes priority; otherwise the four pg extras fill the same fields. With
        // neither, the texts keep their layout values. The price gets the rs string and a space in
        // front, so a price of "499" shows as that string followed by " 499".
        if (selectedPlan != null) {
            System.out.println(selectedPlan.getPlan_desc());
            planNameText.setText(selectedPlan.getPlan_name());
            planDescText.setText(selectedPlan.getPlan_desc());
            planPriceText.setText(getResources().getString(R.string.rs) + " " + selectedPlan.getPrice());
            planDurationText.setText(selectedPlan.getDuration());
        } else {
            if (intentExtras != null) {
                planNameText.setText(intentExtras.getString("pgCourseName"));
                planDescText.setText(intentExtras.getString("pgCourseDesc"));
                planPriceText.setText(getResources().getString(R.string.rs) + " " + intentExtras.getString("pgCoursePrice"));
                planDurationText.setText(intentExtras.getString("pgDuration"));
            }
        }

        addAnotherAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // With no count yet, nothing opens. A count of "0" opens the address form with
                // is_default_add set to "1". Any other count opens the selection screen, and the
                // two writes there leave is_default_add at "0".
                if (!maxAddressesReached) {

                    if (addressCount != null) {
                        if (addressCount.equalsIgnoreCase("0"))
                        {
                            startActivity(new Intent(SubscriptionDetailActivity.this, AddressActivity.class));
                            preferences.setString("is_default_add", "1");
                        }
                        else {
                            startActivity(new Intent(SubscriptionDetailActivity.this, AddressSelectionActivity.class));
                            preferences.setString("is_default_add", "1");
                            preferences.setString("is_default_add", "0");
                        }
                    }

                } else {
                    // At three addresses only the selection screen is offered, and is_default_add
                    // is left as it was.
                    startActivity(new Intent(SubscriptionDetailActivity.this, AddressSelectionActivity.class));
                }
            }
        });
        addressText = findViewById(R.id.tv_address);
        editAddressImage = findViewById(R.id.img_edt_address);
        editAddressImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // Opens the form with the default address for editing. If the latest reply had no
                // default entry, defaultAddress is still null or holds the value from an earlier
                // reply.
                startActivity(new Intent(SubscriptionDetailActivity.this, AddressActivity.class)
                        .putExtra("key_address_obj", defaultAddress));

            }
        });

        addressDetailLayout = findViewById(R.id.layout_address_detail);
        titleLayout = findViewById(R.id.layout_title);

        // The profile reply fills addressText, which the proceed button checks, so the address
        // must load before an order can be placed.
        getProfileDetails();
        initialized = true;
    }


    /**
     * Sends reg_id and imei_no, both encrypted. With no network only an error dialog appears, and
     * addressCount and the address views keep their previous values.
     */
    public void getProfileDetails() {
        if (Utils.isNetworkAvailable(this)) {
            progressDialog.show();
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            parameters.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no","")));
            System.out.println("I/P getMyProfile=" + new Gson().toJson(parameters));
            new APIClient(parameters, "User/getMyProfile", this, this);
        } else {
            utils.showErrorDialog(getString(R.string.error_network));
        }
    }


    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        // Only the proceed button is handled. Any other id falls through, but the tap has already
        // been recorded in bLastClickTime.
        switch (view.getId()) {
            case R.id.btn_proceed_to_pay:

                // An empty address text means no default address is on screen, so a toast asks for
                // one and no order is sent.
                if (addressText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.please_add_address),Toast.LENGTH_SHORT).show();
                } else {

                    if (Utils.isNetworkAvailable(this)) {
                        addToSubscription();
                    } else {
                        utils.showErrorDialog(getString(R.string.error_network));
                    }

                }
                break;
        }
    }

    @Override
    public void onGotResponse(boolean success, String apiName, JSONObject response) {
        // Branches on the endpoint name given to APIClient, compared without case. Any exception
        // inside a branch, such as a missing key or a null isdefault, shows the generic error
        // dialog.
        if (apiName.equalsIgnoreCase("User/getMyProfile")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + " =" + response);
                if (success) {
                    // The success check reads "Status" with an exact match and the fail check
                    // ignores case, as the endpoint's other callers read it.
                    if (response.getString("Status").equals("Success")) {
                        JSONObject jobj = response.getJSONArray("data").getJSONObject(0);

                        JSONArray addressArray = jobj.getJSONArray("addresses");
                        // Compared as text, so only exactly "3" sets the maximum; for example, "2"
                        // leaves adding open.
                        addressCount = jobj.getString("addresscount");
                        if (addressCount.equalsIgnoreCase("3")) {
                            maxAddressesReached = true;
                        } else {
                            maxAddressesReached = false;
                        }
                        // An empty list hides and clears the address text, which the proceed check
                        // reads.
                        if (addressArray.length()==0) {
                            noAddressText.setVisibility(View.VISIBLE);
                            addressText.setVisibility(View.GONE);
                            addressText.setText("");
                        } else
                            {
                            addressText.setVisibility(View.VISIBLE);
                            noAddressText.setVisibility(View.GONE);
                            // Every entry is parsed, but only entries with isdefault "1" set the
                            // shown text and defaultAddress, so with several defaults the last one
                            // wins. With no default entry, the address text keeps its earlier
                            // value.
                            for (int i = 0; i < addressArray.length(); i++) {
                                JSONObject addressObj = addressArray.getJSONObject(i);
                                address = new Gson().fromJson(addressObj.toString(), AddressDetails.class);

                                // Show the default address and enable editing it
                                if (address.getIsdefault().equalsIgnoreCase("1")) {
                                    defaultAddress = new Gson().fromJson(addressObj.toString(), AddressDetails.class);

                                    {
                                        addressDetailLayout.setVisibility(View.VISIBLE);
                                        titleLayout.setVisibility(View.VISIBLE);

                                        // Five lines in this order: pin code, state, address,
                                        // locality, city.
                                        addressText.setText(address.getPinCode() + "\n" + address.getState() + "\n" + address.getAddress() + "\n"
                                                + address.getLocality() + "\n" + address.getCity());
                                        editAddressImage.setEnabled(true);
                                        editAddressImage.setClickable(true);
                                    }

                                }
                            }
                        }
                    } else if (response.getString("Status").equalsIgnoreCase("fail")){

                        JSONObject jobj = response.getJSONArray("data").getJSONObject(0);
                        // Both login-related error codes send the user to the login flow with the
                        // server's message. Any other code only shows the message.
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"),this);
                        } else {
                            utils.showErrorDialog(jobj.getString("result"));
                        }
                    }
                    else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }
        else if (apiName.equalsIgnoreCase("Subscription/AddToSubscription"))
        {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + "=" + response);

                if (success) {
                    // On success the gateway's page for the order takes the place of the details,
                    // and reaching its success page closes this screen.
                    if (response.getString("status").equals("Success")) {
                        JSONObject jobj = response.getJSONArray("data").getJSONObject(0);
                        // sub_id becomes the order id in the gateway URL. For example, sub_id 42
                        // loads BASE_URL_PG + PAYMENT_URL + "sub_id=42".
                        String orderId = jobj.getString("sub_id");
                        detailsLayout.setVisibility(View.GONE);
                        webviewLayout.setVisibility(View.VISIBLE);
                        WebView paymentView = findViewById(R.id.webview_payment);
                        // JavaScript is turned on for the gateway page before the client and URL
                        // are set.
                        paymentView.getSettings().setJavaScriptEnabled(true);
                        paymentView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Checked by substring on each finished page, so any URL
                                // containing the success path closes the screen.
                                if (url.contains(ApiService.PAYMENT_URL_SUCCESS)) {
                                    finish();
                                }
                            }
                        });
                        paymentView.loadUrl(ApiService.BASE_URL_PG + ApiService.PAYMENT_URL + "sub_id=" + orderId);
                    }  else if (response.getString("status").equalsIgnoreCase("fail")) {
                        JSONObject jobj = response.getJSONArray("data").getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        }
                        else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER))
                        {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"),this);
                        }
                        else
                            {
                            utils.showErrorDialog(jobj.getString("result"));
                            // For other failure codes, the message is shown and the address block
                            // and its title are also hidden.
                            addressDetailLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                        }
                    }
                    else {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow enabled in init acts as the system back. There is no break or
        // early return, so the call still reaches super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Running init here rather than in onCreate refreshes the plan texts and the address each
        // time the screen returns to the foreground, for example after adding or editing an
        // address.
        init();

    }
}
