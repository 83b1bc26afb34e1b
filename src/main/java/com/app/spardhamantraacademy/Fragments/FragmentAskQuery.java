/*
 * Lets the user type a query title and description and submits them to the "Query/submitQuery"
 * endpoint, then shows the result. onCreateView inflates the layout and creates the preferences,
 * progress dialog and dialog helper that onClick, sendQuery and onGotResponse all use, so it must
 * run before any tap is handled. A send tap is debounced and validated, and if the network is
 * available it becomes a request of four AES-encrypted parameters. APIClient calls back
 * onGotResponse with this fragment as the delegate, and that method closes the dialog, clears the
 * fields on success and shows failures either as a plain error or as a dialog that leads back to
 * login.
 */
package com.app.spardhamantraacademy.Fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAskQuery extends Fragment implements View.OnClickListener, CommunicationWorkerDelegate {
    SharedPreferencesUtility prefs;

    Utils utils;
    ProgressDialogue progressDialog;

    EditText titleInput, descriptionInput;
    Button sendButton;
    /**
     * Trimmed copies of the two inputs, filled in onClick; sendQuery reads these fields rather
     * than the EditTexts, so they must be set before it runs.
     */
    String queryTitle = "", queryDescription = "";

    /**
     * elapsedRealtime in milliseconds of the last accepted tap; starting at 0 means the first tap
     * is measured against time since boot.
     */
    public long bLastClickTime = 0;

    public FragmentAskQuery() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_ask_query));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onClick(View view) {
        // Taps less than 1000 ms after the last accepted one are dropped. For example, if the last
        // accepted tap was at 50,000 ms, a tap at 50,600 gives 600 and returns, while a tap at
        // 51,200 gives 1,200 and goes on. The stamp is updated only for accepted taps, so dropped
        // taps do not extend the wait.
        if (SystemClock.elapsedRealtime() - this.bLastClickTime < 1000) {
            return;
        }
        this.bLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.btn_send_query:
                queryTitle = titleInput.getText().toString().trim();
                queryDescription = descriptionInput.getText().toString().trim();

                // The title is checked before the description, so only one error dialog shows at a
                // time; because of trim, input of only spaces counts as empty.
                if (queryTitle.isEmpty()) {

                    utils.showErrorDialog(getResources().getString(R.string.error_query_title));

                } else if (queryDescription.isEmpty()) {

                    utils.showErrorDialog(getResources().getString(R.string.error_query_description));
                } else {
                    // Connectivity is checked before sendQuery, so no progress dialog is opened
                    // for a request that cannot be sent.
                    if (Utils.isNetworkAvailable(getContext())) {
                        sendQuery();

                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_network));
                    }
                }
                break;
        }
    }

    private void sendQuery() {
       // The dialog is built against the current activity on each send and stays open until
       // onGotResponse dismisses it.
       progressDialog.onCreateDialog(getActivity());
       progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        // Each value, including the stored device and user ids, is passed through aesEnc_CBC; a
        // missing preference is encrypted as an empty string.
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(prefs.getString("imei_no", "")));
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(prefs.getString("key_user_id", "")));
        params.put("q_title", EncryptDecrypt.aesEnc_CBC(queryTitle));
        params.put("q_desc", EncryptDecrypt.aesEnc_CBC(queryDescription));

        System.out.println("I/P submitQuery=" + new Gson().toJson(params));
        // Constructing APIClient sends the request. The endpoint name given here must equal the
        // one compared in onGotResponse, or the reply is ignored and the dialog stays open.
        new APIClient(params, "Query/submitQuery", this, getActivity());
    }

    @Override
    public void onGotResponse(boolean success, String apiName, JSONObject apiResponse) {

        if (apiName.equalsIgnoreCase("Query/submitQuery")) {

            try {
               // The dialog is dismissed before any parsing, so it closes on every branch,
               // including a JSON error caught below.
               progressDialog.dismiss();
                System.out.println("O/P " + apiName + "=" + apiResponse);

                if (success) {

                    // A case-insensitive "Success" shows the server's message and clears both
                    // fields, ready for the next query.
                    if (apiResponse.getString("Status").equalsIgnoreCase("Success")) {
                        Toast.makeText(getContext(), apiResponse.getString("message"), Toast.LENGTH_SHORT).show();
                        descriptionInput.setText("");
                        titleInput.setText("");

                    } else if (apiResponse.getString("Status").equalsIgnoreCase("fail")) {
                        // Failure text comes from the first element of "data"; an empty array
                        // throws here and ends in the generic error message.
                        JSONArray array = apiResponse.getJSONArray("data");
                        JSONObject object = array.getJSONObject(0);

                        // Both session-ending codes, login on another device and deactivated user,
                        // send the user to login; any other code only shows the result text.
                        if (apiResponse.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(object.getString("result"), getActivity());

                        } else if (apiResponse.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(object.getString("result"), getActivity());

                        } else {
                            utils.showErrorDialog(object.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }

            } catch (Exception e) {
                // Any missing key or wrong type in the response lands here and shows the generic
                // error.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ask_query, container, false);
        sendButton = view.findViewById(R.id.btn_send_query);

        titleInput = view.findViewById(R.id.edt_query_title);
        descriptionInput = view.findViewById(R.id.edt_query_decription);

        // The click listener is attached here, while the helpers it uses are created a few lines
        // below; taps cannot arrive until the view is returned.
        sendButton.setOnClickListener(this);
        setHasOptionsMenu(false);

        prefs = new SharedPreferencesUtility(getContext());
        progressDialog = new ProgressDialogue();
        utils = new Utils(getContext());

        return view;
    }

}
