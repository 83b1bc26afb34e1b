/*
 * Shows one study plan passed in the intent extras. key_study_plan holds a JSON array string, and
 * the "studyplan" field of its first element is shown under a heading built from key_video_title.
 * The literal "[]" shows the no-plan text instead. The up button goes through onBackPressed.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/* Activity for display the study plan details */
public class StudyPlanActivity extends ScreenSecurity {

    Utils utils;
    Bundle extras;
    SharedPreferencesUtility preferences;

    TextView titleView, detailsView, noPlanView;
    String videoTitle;

    public long bLastClickTime = 0;

    private void init() {
        // Assumes the inherited theme supplies an action bar; getSupportActionBar() returns it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.study_plan);

        utils = new Utils(this);
        preferences = new SharedPreferencesUtility(this);

        titleView = findViewById(R.id.tv_study_plan_title);
        detailsView = findViewById(R.id.tv_study_plan_details);
        noPlanView = findViewById(R.id.tv_no_study_plan);
        extras = getIntent().getExtras();

        // Without extras, nothing is filled in and the views keep their layout state.
        if (extras != null) {
            noPlanView.setVisibility(View.GONE);
            try {
                videoTitle = extras.getString("key_video_title", "");
                String studyPlanResponse = extras.getString("key_study_plan", "");
                // Only the exact text "[]" counts as empty; any other string is parsed as JSON.
                if (studyPlanResponse.equalsIgnoreCase("[]")) {
                    noPlanView.setVisibility(View.VISIBLE);
                } else {
                    noPlanView.setVisibility(View.GONE);
                    JSONArray studyPlanData = new JSONArray(studyPlanResponse);
                    // Only the first plan is shown. A parse failure or a missing key lands in the
                    // catch, which shows the no-plan view.
                    JSONObject obj = studyPlanData.getJSONObject(0);
                    String studyPlan = obj.getString("studyplan");
                    // For the title "Algebra", the heading reads "Study Plan for Algebra".
                    titleView.setText("Study Plan for " + videoTitle);
                    detailsView.setText(studyPlan);
                }
            } catch (Exception ex) {
                noPlanView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The super call already ends the activity; the finish() call after it adds nothing
        // further.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_plan);

        // Initialise and setup all data defined
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
