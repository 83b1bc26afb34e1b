/*
 * Shows subscription plans and the user's subscription history in one RecyclerView, and two toggle
 * buttons switch between them. Each fetch hides the list, shows a progress dialog and posts
 * identifiers from shared preferences, each encrypted with EncryptDecrypt.aesEnc_CBC, to an
 * endpoint. onGotResponse matches the endpoint string, then either parses the "data" array with
 * Gson into a new adapter or sends the error code to a dialog, a login redirect or the empty-state
 * text. onCreateView must run first, because it creates the preferences, progress dialog and Utils
 * that the other methods use, and it loads the plan list unless its arguments mark a no-access
 * entry.
 */
package com.app.spardhamantraacademy.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.spardhamantraacademy.Adapter.AdapterAllSubscriptionPlan;
import com.app.spardhamantraacademy.Adapter.AdapterMySubscriptionPlan;
import com.app.spardhamantraacademy.Model.SubscribtionPlan;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSubscribeNow extends Fragment implements View.OnClickListener, CommunicationWorkerDelegate {

    /**
     * Backgrounds of the two toggle buttons. Each tap recolours both, so the selected button is
     * dark with white text and the other is the reverse.
     */
    GradientDrawable selectBackground, historyBackground;
    public RecyclerView rvSubscription;
    Button selectButton, historyButton;
    TextView noSubscriptionText;
    SharedPreferencesUtility preferences;
    AdapterAllSubscriptionPlan allSubscriptionAdapter;
    AdapterMySubscriptionPlan mySubscriptionAdapter;
    ProgressDialogue progressDialog;
    Utils utils;
    /**
     * Replaced by the "key_no_access" argument when arguments exist. The values "favorite" and
     * "history" open a dialog instead of loading plans at once.
     */
    String noAccessKey = "";
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime. onClick and the error
     * dialog's OK button share it, so both obey the same 1000 ms guard.
     */
    public long bLastClickTime = 0;

    /**
     * Reused across reloads: the success path clears and refills it, while myPlans is replaced by
     * a new list on each history reply.
     */
    ArrayList<SubscribtionPlan.Data.AllPlans> allPlans;
    ArrayList<SubscribtionPlan.MyPlans> myPlans;


    //Get all plans
    public void getAllPlan() {
        // Hidden until the reply arrives, so rows from the previous tab do not show under the
        // progress dialog.
        rvSubscription.setVisibility(View.GONE);
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        // Preferences that are missing are read as an empty string before encryption.
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("reg_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
        params.put("course_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("course_id", "")));

        System.out.println("I/P " + "GetSubscriptionPlans" + "=" + new Gson().toJson(params));
        // onGotResponse compares against this endpoint string to choose how to parse the reply.
        new APIClient(params, "Subscription/GetSubscriptionPlans", this, getActivity());
    }


    //Get my subscription history
    public void getSubscriptionHistory() {
        rvSubscription.setVisibility(View.GONE);
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        // Unlike the plan request, no course_id is sent, so the history call carries only the user
        // and device identifiers.
        params.put("reg_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));

        System.out.println("I/P " + "getMySubscriptionHistory" + "=" + new Gson().toJson(params));
        new APIClient(params, "Subscription/getMySubscriptionHistory", this, getActivity());

    }


    @Override
    public void onClick(View v) {
        // Taps within 1000 ms of the last accepted one are dropped, so a double tap does not start
        // two requests.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {

            case R.id.btn_select:
                // The drawable is read again from the button before recolouring. historyBackground
                // was already captured in onCreateView, so it can be recoloured directly.
                selectBackground = (GradientDrawable) selectButton.getBackground();
                selectBackground.setColor(getResources().getColor(R.color.colorPrimaryDark));
                selectButton.setTextColor(getResources().getColor(R.color.colorWhite));
                historyButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                historyBackground.setColor(getResources().getColor(R.color.colorWhite));

                // Utils is rebuilt from the current context before the network check, and its
                // dialog is used when the device is offline.
                utils = new Utils(getContext());
                if (Utils.isNetworkAvailable(getContext())) {
                    getAllPlan();
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_network));
                    // When offline, both the list and the empty-state text are hidden, so only the
                    // error dialog shows.
                    rvSubscription.setVisibility(View.GONE);
                    noSubscriptionText.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_history:
                // Mirror of the select branch. It reuses the Utils instance created in
                // onCreateView instead of building a new one.
                historyBackground = (GradientDrawable) historyButton.getBackground();
                historyBackground.setColor(getResources().getColor(R.color.colorPrimaryDark));
                selectButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                historyButton.setTextColor(getResources().getColor(R.color.colorWhite));
                selectBackground.setColor(getResources().getColor(R.color.colorWhite));
                if (Utils.isNetworkAvailable(getContext())) {
                    getSubscriptionHistory();
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_network));
                    rvSubscription.setVisibility(View.GONE);
                    noSubscriptionText.setVisibility(View.GONE);
                }
                break;

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clear menu items
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subscribe_now, container, false);
        selectButton = view.findViewById(R.id.btn_select);
        historyButton = view.findViewById(R.id.btn_history);
        noSubscriptionText = view.findViewById(R.id.no_subscription);
        // Without arguments, noAccessKey stays empty and the code below falls through to the
        // normal plan load.
        if (getArguments() != null) {
            noAccessKey = getArguments().getString("key_no_access");
        }

        rvSubscription = view.findViewById(R.id.recycler_view_all_plan);
        // A fixed size lets RecyclerView skip measuring itself again each time the adapter is
        // swapped.
        rvSubscription.setHasFixedSize(true);
        allPlans = new ArrayList<>();
        rvSubscription.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Button clicks
        selectButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        // Default
        selectButton.setTextColor(getResources().getColor(R.color.colorWhite));
        historyButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        // Drawables are captured here so that the first tap on either button can recolour the
        // other one.
        selectBackground = (GradientDrawable) selectButton.getBackground();
        historyBackground = (GradientDrawable) historyButton.getBackground();
        selectBackground.setColor(getResources().getColor(R.color.colorPrimaryDark));
        historyBackground.setColor(getResources().getColor(R.color.colorWhite));

        // These must exist before the branch below, because getAllPlan uses preferences and
        // progressDialog and the offline path uses utils.
        preferences = new SharedPreferencesUtility(getContext());
        progressDialog = new ProgressDialogue();
        utils = new Utils(getContext());

        //Check for no access
        if (noAccessKey.equalsIgnoreCase("favorite")) {
            showErrorDialog(getString(R.string.no_subscibe_user));
        } else if (noAccessKey.equalsIgnoreCase("history")) {
            showErrorDialog(getString(R.string.no_subscibe_user_histroy));
        } else if (Utils.isNetworkAvailable(getContext())) {
            getAllPlan();
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
            rvSubscription.setVisibility(View.GONE);
            noSubscriptionText.setVisibility(View.GONE);
        }

        // No options menu for this screen, and onCreateOptionsMenu also clears any items it is
        // given.
        setHasOptionsMenu(false);
        return view;
    }


    //Response
    @Override
    public void onGotResponse(boolean success, String endpoint, JSONObject response) {

        //Get all plans
        if (endpoint.equalsIgnoreCase("Subscription/GetSubscriptionPlans")) {
            try {
                // Dismissed before parsing, so the progress dialog closes even when parsing
                // throws.
                progressDialog.dismiss();
                System.out.println("O/P " + endpoint + "=" + response);
                if (success) {
                    noSubscriptionText.setVisibility(View.GONE);
                    // The list is shown before Status is read, and the fail branch hides it again.
                    rvSubscription.setVisibility(View.VISIBLE);
                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                        // The list is cleared rather than replaced, and a new adapter is then
                        // built over the refilled list.
                        if (allPlans.size() > 0) {
                            allPlans.clear();
                        }
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into a string and parsed by Gson into a
                            // plan object. An empty array gives an empty list without the
                            // empty-state text.
                            SubscribtionPlan.Data.AllPlans plans = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), SubscribtionPlan.Data.AllPlans.class);
                            allPlans.add(plans);
                        }
                        allSubscriptionAdapter = new AdapterAllSubscriptionPlan(allPlans, FragmentSubscribeNow.this);
                        rvSubscription.setAdapter(allSubscriptionAdapter);

                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        rvSubscription.setVisibility(View.GONE);
                        // On failure the message is in the first element of "data". A missing or
                        // empty array throws JSONException, which ends in the generic error
                        // dialog.
                        JSONObject errorData = response.getJSONArray("data").getJSONObject(0);
                        // A login-on-another-device code and a deactivated-user code take the same
                        // path: back to login, with the server's "result" text.
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(errorData.getString("result"), getActivity());

                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(errorData.getString("result"), getActivity());

                        } else {
                            // A no-records code shows the empty-state text instead of a dialog.
                            // Any other code shows the server's "Message" field, whereas the
                            // history branch reads "result" instead.
                            if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_NO_RECORD_FOUND)) {
                                noSubscriptionText.setVisibility(View.VISIBLE);
                            } else {
                                utils.showErrorDialog(errorData.getString("Message"));
                            }
                            rvSubscription.setVisibility(View.GONE);
                        }
                    } else {
                        // A Status that is neither Success nor fail, compared ignoring case, gets
                        // the generic error.
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (JSONException e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }

        // Get my subscription history
        else if (endpoint.equalsIgnoreCase("Subscription/getMySubscriptionHistory")) {
            try {
                progressDialog.dismiss();
                if (success) {
                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                        rvSubscription.setVisibility(View.VISIBLE);
                        noSubscriptionText.setVisibility(View.GONE);
                        // A new list for each reply, so history rows never pile up across reloads.
                        myPlans = new ArrayList<>();

                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SubscribtionPlan.MyPlans plans = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), SubscribtionPlan.MyPlans.class);
                            myPlans.add(plans);
                        }
                        mySubscriptionAdapter = new AdapterMySubscriptionPlan(myPlans, getActivity());
                        rvSubscription.setAdapter(mySubscriptionAdapter);

                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        // Read before the list is hidden, so a missing "data" array jumps to the
                        // catch block and leaves visibility unchanged.
                        JSONObject errorData = response.getJSONArray("data").getJSONObject(0);
                        rvSubscription.setVisibility(View.GONE);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(errorData.getString("result"), getActivity());
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(errorData.getString("result"), getActivity());
                        } else {
                            if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_NO_RECORD_FOUND)) {
                                noSubscriptionText.setVisibility(View.VISIBLE);
                            } else {
                                utils.showErrorDialog(errorData.getString("result"));
                            }
                            rvSubscription.setVisibility(View.GONE);
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }

                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                // This branch catches every Exception, where the plan branch catches only
                // JSONException.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the activity title once the view exists.
        getActivity().setTitle(getString(R.string.navigation_subscribtions));
    }

    /**
     * Shows a message that cannot be cancelled. Its OK button runs the same network check and plan
     * load as the select tab. Because it shares bLastClickTime with onClick, an OK within 1000 ms
     * of the last accepted tap skips the reload.
     */
    public void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        if (Utils.isNetworkAvailable(getContext())) {
                            getAllPlan();
                        } else {
                            utils.showErrorDialog(getResources().getString(R.string.error_network));
                            rvSubscription.setVisibility(View.GONE);
                            noSubscriptionText.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }
}
