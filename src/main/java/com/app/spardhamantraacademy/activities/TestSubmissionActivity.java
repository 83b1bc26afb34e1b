/*
 * Shows the score of a finished test and lets the user open its solutions or leave. init reads the
 * total, the correct count and the test and attempt ids from the launching intent, prints the
 * score, and picks a background and a remark from it. The solution button starts
 * TestSolutionActivity with the two ids, and the finish button closes this screen. submitTest
 * posts to Test/submitTest through APIClient, whose callback here only closes the progress dialog.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.TestDataResult;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TestSubmissionActivity extends ScreenSecurity implements CommunicationWorkerDelegate, View.OnClickListener{
    SharedPreferencesUtility prefs;
    ProgressDialogue progressDialog;
    Bundle extras;
    String userId;
    ArrayList<TestDataResult> results;
    Button finishButton;
    Button solutionButton;
    TextView remarksView;
    TextView scoreView;
    RelativeLayout submissionLayout;
    Utils utils;
    int total;
    int count;
    int percent;
    String testId;
    String attemptId;
    String testResult = "";

    private void init(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.test);
        results = new ArrayList<>();
        utils =  new Utils(this);
        prefs = new SharedPreferencesUtility(this);
        userId = prefs.getString("key_user_id","");
        extras = getIntent().getExtras();
        progressDialog = new ProgressDialogue();
        finishButton = findViewById(R.id.btn_finish);
        solutionButton = findViewById(R.id.btn_solution);
        solutionButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        remarksView = findViewById(R.id.txt_remarks);
        scoreView = findViewById(R.id.txt_score_total);
        submissionLayout = findViewById(R.id.layout_submisson);

        // Without extras, the score view, background and remark keep their layout defaults, and
        // testId and attemptId stay null.
        if(extras !=null){
            // getInt returns 0 for a missing key, and total must be non-zero for the percentage
            // computed below.
            total = extras.getInt("key_total");
            count = extras.getInt("key_count");
            testId = extras.getString("key_test_id","");
            attemptId = extras.getString("key_attempt_id","");
            scoreView.setText(count + "/"+total);
            // Integer percentage, truncated. For example, count 7 of total 10 gives 70, which is
            // above 50 and gets the plain background; 5 of 10 gives exactly 50, which takes the
            // try-again background.
            percent = (count*100)/total;
            if (percent > 50) {
                submissionLayout.setBackgroundResource(R.drawable.background_transparent);
            }else {
                submissionLayout.setBackgroundResource(R.drawable.try_again_test_backgroound);
            }

            // The praise remark needs every answer right; 9 of 10 still gets the improvement
            // message.
            if (count == total) {
                remarksView.setText(getResources().getString(R.string.well_Score));
            } else {
                remarksView.setText(getResources().getString(R.string.score_improvement));
            }
        }
    }

    private void submitTest(){
        // Shows the progress dialog, which onGotResponse closes once APIClient calls back.
        progressDialog.onCreateDialog(this);
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(Utils.getIMEI(getApplicationContext())));
        params.put("test_id", EncryptDecrypt.aesEnc_CBC(testId));
        params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
        params.put("testResult", EncryptDecrypt.aesEnc_CBC(testResult));
        new APIClient(params, "Test/submitTest", TestSubmissionActivity.this, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_submission);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_solution:
            // Passes the ids under the same keys TestSolutionActivity reads. When extras were
            // present they are at least "" rather than null, so that screen will request the
            // solution.
            startActivity(new Intent(TestSubmissionActivity.this, TestSolutionActivity.class)
                        .putExtra("key_test_id",testId)
                        .putExtra("key_attempt_id",attemptId));
                break;
            case R.id.btn_finish:
                finish();
                break;
        }
    }

    @Override
    public void onGotResponse(boolean success, String message, JSONObject response) {
        // The reply is not inspected; success and failure alike just close the dialog.
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
