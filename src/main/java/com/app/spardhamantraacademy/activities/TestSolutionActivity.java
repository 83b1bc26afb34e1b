/*
 * Shows the worked solutions for one test attempt in a vertical list. onCreate sets the layout and
 * calls init, which reads the stored user id and the test and attempt ids from the launching
 * intent, then getTestSolution posts four encrypted fields to Test/GetSolution with this activity
 * as the callback. onGotResponse turns each element of the reply's data array into a
 * TestDataResult with Gson and hands the whole list to AdapterQuestionResult. The progress dialog
 * opened before the request is closed at the start of the callback, and the home arrow and back
 * key both end the activity.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.app.spardhamantraacademy.Adapter.AdapterQuestionResult;
import com.app.spardhamantraacademy.Model.TestDataResult;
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

public class TestSolutionActivity extends ScreenSecurity implements CommunicationWorkerDelegate{
    SharedPreferencesUtility prefs;
    ProgressDialogue progressDialog;
    Bundle extras;
    String userId;
    String attemptId;
    String testId;
    RecyclerView recyclerView;
    ArrayList<TestDataResult> results;
    AdapterQuestionResult adapter;
    Utils utils;
    String testResult = "";

    private void init(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.solution);
        results = new ArrayList<>();
        utils =  new Utils(this);
        prefs = new SharedPreferencesUtility(this);
        // Falls back to "" when no id has been stored, so the request still carries a reg_id
        // field.
        userId = prefs.getString("key_user_id","");
        extras = getIntent().getExtras();
        progressDialog = new ProgressDialogue();
        recyclerView = findViewById(R.id.recycler_view_question);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));

        // Both ids are required: if either extra is missing, no request is made and the list stays
        // empty with no adapter set. TestSubmissionActivity supplies both keys.
        if(getIntent().getStringExtra("key_attempt_id") !=null && getIntent().getStringExtra("key_test_id") !=null) {
            attemptId = getIntent().getStringExtra("key_attempt_id");
            testId = getIntent().getStringExtra("key_test_id");
            getTestSolution();
        }

    }

    /**
     * Opens the progress dialog, which only onGotResponse closes. Each value passes through
     * EncryptDecrypt.aesEnc_CBC. The endpoint string given to APIClient is the one onGotResponse
     * compares message against, so the two must stay identical.
     */
    public void getTestSolution(){
        progressDialog.onCreateDialog(this);
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(Utils.getIMEI(getApplicationContext())));
        params.put("attempt_id", EncryptDecrypt.aesEnc_CBC(attemptId));
        params.put("test_id", EncryptDecrypt.aesEnc_CBC(testId));
        params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
        new APIClient(params, "Test/GetSolution", TestSolutionActivity.this, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_solution);
        init();
    }

    @Override
    public void onGotResponse(boolean success, String message, JSONObject response) {
        try {
            // Dismissed first so the dialog closes on every path, including an unsuccessful call,
            // which otherwise shows nothing to the user.
            progressDialog.dismiss();
            if (success) {
                if (message.equalsIgnoreCase("Test/GetSolution")) {
                    if (response.getString("Status").equalsIgnoreCase("success")) {
                        JSONArray dataJsonArray = response.getJSONArray("data");
                        // Each array element is turned back into a string and parsed on its own
                        // into TestDataResult. Items are appended in server order, and the adapter
                        // is built once after the loop.
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                            TestDataResult testResult = new Gson().fromJson(jsonObject.toString(), TestDataResult.class);
                            results.add(testResult);
                        }
                        adapter = new AdapterQuestionResult(results,TestSolutionActivity.this);
                        recyclerView.setAdapter(adapter);
                    }
                    else {
                        // On a non-success status the message text is taken from the result field
                        // of the first data element; a missing or empty array throws and lands in
                        // the catch below.
                        JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                        // Error codes 104 and 105 send the user back to login
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)){
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), this);
                        }else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)){
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), this);
                        }
                        else{
                            utils.showErrorDialog(jsonObject.getString("result"));
                        }
                    }
                }
                else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            }
        } catch (Exception e) {
            // Any JSON key missing from the reply, or a null response, ends here as a generic
            // toast instead of a dialog.
            Utils.showToast(getApplicationContext(),getString(R.string.error_something_went));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled in init goes through the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
