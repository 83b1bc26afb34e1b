/*
 * Shows the user's subscription history as a list or, when opened with a "key_no_access" argument
 * of "favorite" or "history", a dialog that cannot be cancelled and explains that a subscription
 * is needed. On the normal path, onCreateView checks the network and calls getSubscriptionHistory,
 * which posts the encrypted reg_id and imei. onGotResponse then parses "data" into
 * SubscribtionPlan.MyPlans items for AdapterMySubscriptionPlan, or shows the no-subscription text
 * or an error dialog. The dialog's OK button, debounced by bLastClickTime, calls getAllPlan.
 */
package com.app.spardhamantraacademy.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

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
import org.json.JSONObject;

public class FragmentMytransactions extends Fragment implements CommunicationWorkerDelegate {

    /**
     * Hidden while a request is in flight and on every failure; shown only after a successful
     * history response.
     */
    public RecyclerView rvSubscription;
    /**
     * elapsedRealtime in milliseconds of the last accepted OK click; it starts at 0, so the first
     * click always passes the one-second check.
     */
    public long bLastClickTime = 0;
    ProgressDialogue progressDialog;
    Utils utils;
    SharedPreferencesUtility sharedPreferences;
    /**
     * Replaced by a new list on each successful history response, so earlier results never pile
     * up.
     */
    ArrayList<SubscribtionPlan.MyPlans> allPlans;
    ArrayList<SubscribtionPlan.Data.AllPlans> subscriptionPlans;
    TextView noSubscriptionText;
    /**
     * Defaults to empty, which leads onCreateView to the history request when no arguments are
     * given.
     */
    String noAccessType = "";

    public FragmentMytransactions() {

    }

    AdapterMySubscriptionPlan adapter;

    /**
     * Requests all subscription plans. This screen has no list for plans, so onGotResponse only
     * dismisses the dialog on this response.
     */
    public void getAllPlan() {

        // The list stays hidden until a response arrives; the plans reply never shows it again.
        rvSubscription.setVisibility(View.GONE);
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();
        HashMap<String, String> param = new HashMap<>();
        param.put("imei_no", EncryptDecrypt.aesEnc_CBC(sharedPreferences.getString("imei_no", "")));
        param.put("reg_id", EncryptDecrypt.aesEnc_CBC(sharedPreferences.getString("key_user_id", "")));
        // Logs the request parameters, already encrypted, to standard output.
        System.out.println("I/P GetSubscriptionPlans=" + new Gson().toJson(param));
        new APIClient(param, "Subscription/GetSubscriptionPlans", this, getActivity());

    }

    /**
     * Needs rvSubscription, progressDialog and sharedPreferences from onCreateView; its reply is
     * the only one onGotResponse parses.
     */
    public void getSubscriptionHistory() {
        rvSubscription.setVisibility(View.GONE);
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();
        HashMap<String, String> param = new HashMap<>();
        param.put("reg_id", EncryptDecrypt.aesEnc_CBC(sharedPreferences.getString("key_user_id", "")));
        param.put("imei_no", EncryptDecrypt.aesEnc_CBC(sharedPreferences.getString("imei_no", "")));
        System.out.println("I/P getMySubscriptionHistory=" + new Gson().toJson(param));
        new APIClient(param, "Subscription/getMySubscriptionHistory", this, getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items if a menu is built for this fragment, although onCreateView turns
        // options off with setHasOptionsMenu(false).
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mytransactions, container, false);

        noSubscriptionText = view.findViewById(R.id.no_subscription);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // The value selects the startup path below, compared ignoring case.
            noAccessType = bundle.getString("key_no_access");
        }
        rvSubscription = view.findViewById(R.id.recycler_view_all_plan);
        rvSubscription.setHasFixedSize(true);
        subscriptionPlans = new ArrayList<>();
        rvSubscription.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // These helpers are created before the branch below because every path in it uses
        // progressDialog, sharedPreferences or utils.
        sharedPreferences = new SharedPreferencesUtility(getContext());
        progressDialog = new ProgressDialogue();
        utils = new Utils(getContext());

        // For example, "History" matches the second case and shows the history message, and no
        // request is made until OK is pressed.
        if (noAccessType.equalsIgnoreCase("favorite")) {
            showErrorDialog(getString(R.string.no_subscibe_user));
        } else if (noAccessType.equalsIgnoreCase("history")) {
            showErrorDialog(getString(R.string.no_subscibe_user_histroy));
        } else {
            if (Utils.isNetworkAvailable(getContext())) {
                getSubscriptionHistory();
            } else {
                utils.showErrorDialog(getResources().getString(R.string.error_network));
                // Both the list and the no-subscription text are hidden, so only the network error
                // is visible.
                rvSubscription.setVisibility(View.GONE);
                noSubscriptionText.setVisibility(View.GONE);
            }
        }


        setHasOptionsMenu(false);
        return view;
    }

    @Override
    public void onGotResponse(boolean isSuccess, String apiName, JSONObject result) {
        if (apiName.equalsIgnoreCase("Subscription/getMySubscriptionHistory")) {
            try {
                // Dismissed before any parsing, so exceptions below still close the progress
                // dialog.
                progressDialog.dismiss();
                if (isSuccess) {
                    if (result.getString("Status").equalsIgnoreCase("Success")) {
                        rvSubscription.setVisibility(View.VISIBLE);
                        noSubscriptionText.setVisibility(View.GONE);
                        allPlans = new ArrayList<>();
                        JSONArray jsonArray = result.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerData = jsonArray.getJSONObject(i);
                            Gson gson = new Gson();
                            // Gson maps each "data" element onto SubscribtionPlan.MyPlans by field
                            // names.
                            SubscribtionPlan.MyPlans myPlan = gson.fromJson(innerData.toString(), SubscribtionPlan.MyPlans.class);
                            allPlans.add(myPlan);
                        }
                        // The adapter is built once, after the loop, from the complete list.
                        adapter = new AdapterMySubscriptionPlan(allPlans, getActivity());
                        rvSubscription.setAdapter(adapter);

                    } else if (result.getString("Status").equalsIgnoreCase("fail")) {
                        JSONArray resultArray = result.getJSONArray("data");
                        JSONObject data = resultArray.getJSONObject(0);
                        // The list is hidden for every failure code, again after the branches, so
                        // an error always leaves it hidden.
                        rvSubscription.setVisibility(View.GONE);
                        if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(data.getString("result"), getActivity());
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(data.getString("result"), getActivity());
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_NO_RECORD_FOUND)) {
                            // Only the no-record code shows the no-subscription text; other
                            // failures show a dialog instead.
                            noSubscriptionText.setVisibility(View.VISIBLE);
                        } else {
                            utils.showErrorDialog(data.getString("result"));
                        }
                        rvSubscription.setVisibility(View.GONE);
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));

                    }

                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));

                }
            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }

        } else if (apiName.equalsIgnoreCase("Subscription/GetSubscriptionPlans")) {
            // The plans reply is not parsed; it only closes the progress dialog that getAllPlan
            // opened.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_subscribtions));
    }

    public void showErrorDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg);
        // Not cancelable, so the dialog can be closed only through the OK handler below.
        builder.setCancelable(false);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Ignores clicks less than one second after the last accepted one: last at
                        // 5000 ms and a click at 5600 gives 600 < 1000, so the handler returns
                        // before doing anything.
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        if (Utils.isNetworkAvailable(getContext())) {
                            // Requests the plan list only when the network is available; otherwise
                            // the network error shows and both views stay hidden.
                            getAllPlan();
                        } else {
                            utils.showErrorDialog(getResources().getString(R.string.error_network));
                            rvSubscription.setVisibility(View.GONE);
                            noSubscriptionText.setVisibility(View.GONE);
                        }

                        // Runs after both branches, so an accepted click always closes this
                        // dialog.
                        dialog.dismiss();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }
}
