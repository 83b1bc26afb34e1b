/*
 * Lets the user narrow a search by topic and difficulty level, then opens SearchActivity with the
 * choices. When the screen is created, init builds the fixed difficulty list and calls getSubject,
 * which posts the user id and stored device number to the server. The reply arrives in
 * onGotResponse, which fills the topic spinner. The spinner listeners write the chosen ids into
 * selectedSubjectId and selectedLevel. The proceed button reads those fields, with
 * selectedCourseId and searchText, to build the search intent, and "0" in a field means no choice.
 */
package com.app.spardhamantraacademy.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.spardhamantraacademy.Adapter.AdapterCourseSubjectSpinner;
import com.app.spardhamantraacademy.Model.Course;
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

public class FilterActivity extends ScreenSecurity implements CommunicationWorkerDelegate, View.OnClickListener {

    Spinner courseSpinner, subjectSpinner, difficultySpinner;
    Utils utils;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime, which onClick uses to
     * drop taps that come less than one second apart.
     */
    public long bLastClickTime = 0;
    ArrayList<Course> courses, subjectCourses, levelCourses;
    AdapterCourseSubjectSpinner subjectAdapter, levelAdapter;
    ArrayAdapter defaultAdapter;
    /**
     * Each filter starts at "0", meaning nothing chosen. Once a real level is picked,
     * selectedLevel holds that level's title text rather than its id.
     */
    String selectedCourseId = "0", selectedSubjectId = "0", selectedLevel = "0", searchText;
    Bundle extras;
    Button proceedButton;
    SharedPreferencesUtility preferences;
    String userId;
    ProgressDialogue progressDialogue;

    @SuppressLint("ResourceType")
    private void init() {
        // Shows the up arrow in the action bar, and a tap on it reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.filter);

        progressDialogue = new ProgressDialogue();
        subjectCourses = new ArrayList<>();
        preferences = new SharedPreferencesUtility(this);
        // userId must be loaded before getSubject runs, because getSubject puts it into the
        // request body.
        userId = preferences.getString("key_user_id", "");
        utils = new Utils(this);
        courseSpinner = findViewById(R.id.spinner_course);
        subjectSpinner = findViewById(R.id.spinner_subject);
        difficultySpinner = findViewById(R.id.spinner_difficulty_level);
        difficultySpinner.setAdapter(defaultAdapter);
        courses = new ArrayList<>();
        levelCourses = new ArrayList<>();
        proceedButton = findViewById(R.id.btn_proceed_filter);
        proceedButton.setOnClickListener(this);

        extras = getIntent().getExtras();
        if (extras != null) {
            searchText = extras.getString("key_text", "");
        }

        // Only starts the request; the topic spinner stays without an adapter until onGotResponse
        // gets a successful reply.
        getSubject();

        if (courses.size() > 0) {
            courses.clear();
        }

        // The placeholder sits at position 0 with id "0", and the listener below treats position 0
        // as no level chosen. Ids "0" to "3" follow the order the four entries are added.
        Course course = new Course();
        course.setCourseId("0");
        course.setCourseTitle(getResources().getString(R.string.level_default));
        levelCourses.add(course);

        Course course1 = new Course();
        course1.setCourseId("1");
        course1.setCourseTitle(getResources().getString(R.string.level_easy));
        levelCourses.add(course1);

        Course course2 = new Course();
        course2.setCourseId("2");
        course2.setCourseTitle(getResources().getString(R.string.level_higher));
        levelCourses.add(course2);

        Course course3 = new Course();
        course3.setCourseId("3");
        course3.setCourseTitle(getResources().getString(R.string.level_moderate));
        levelCourses.add(course3);

        levelAdapter = new AdapterCourseSubjectSpinner(this, R.layout.spinner_item, R.id.text1, levelCourses, "0");
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficultySpinner.setAdapter(levelAdapter);

        difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Course subject = levelAdapter.getItem(position);
                // For example, picking position 1 stores the easy label's text in selectedLevel,
                // not "1", while picking position 0 puts back "0".
                if (position == 0) {
                    selectedLevel = "0";
                } else
                    selectedLevel = subject.getCourseTitle();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the choice here keeps the proceed check in onClick treating the level
                // as unset.
                selectedLevel = "0";
            }
        });
    }


    //fetch all subjects from the server
    public void getSubject() {
        // With no network the method only shows a toast, so no request is sent and the topic
        // spinner is never filled.
        if (Utils.isNetworkAvailable(this)) {
            HashMap<String, String> body = new HashMap<>();
            // Both values pass through EncryptDecrypt.aesEnc_CBC before they go into the body; the
            // device number is the one LoginScreen saved under "imei_no".
            body.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            body.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));

            System.out.println("I/P GetAllSubjects=" + new Gson().toJson(body));
            // This activity is passed as the delegate, so the reply comes back to onGotResponse
            // under the same path string.
            new APIClient(body, "Subject/GetAllSubjects", this, this);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Debounce: a second tap less than 1000 ms after the last accepted one is ignored and does
        // not reset the timer.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.btn_proceed_filter:
                // Proceeds only if at least one filter differs from "0"; otherwise the error
                // dialog appears and the user stays on this screen.
                if (selectedCourseId.equalsIgnoreCase("0") && selectedSubjectId.equalsIgnoreCase("0") && selectedLevel.equalsIgnoreCase("0")) {
                    utils.showErrorDialog(getResources().getString(R.string.please_select_filter_type));
                } else {
                    // searchText stays null when the activity was started without extras, and it
                    // is passed on as it is.
                    startActivity(new Intent(this, SearchActivity.class).putExtra("key_course_id", selectedCourseId)
                            .putExtra("key_subject_id", selectedSubjectId).putExtra("key_text", searchText)
                            .putExtra("key_level", selectedLevel));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // init must run after setContentView, because it looks up the spinners and the button in
        // this layout.
        init();
    }

    @Override
    public void onGotResponse(boolean isSuccess, String url, JSONObject data) {
        // Only replies for the subject path are handled, and the string must match the one used in
        // getSubject, ignoring case.
        if (url.equalsIgnoreCase("Subject/GetAllSubjects")) {
            try {
                System.out.println("O/P " + url + " =" + data);
                if (isSuccess) {
                    if (data.getString("Status").equals("Success")) {
                        JSONArray jsonArray = data.getJSONArray("data");
                        // The list is cleared first so that a repeated reply does not add its
                        // topics a second time.
                        if (subjectCourses.size() > 0) {
                            subjectCourses.clear();
                        }

                        // Placeholder at position 0 with id "0", so choosing it removes the topic
                        // filter.
                        Course subject = new Course();
                        subject.setCourseId("0");
                        subject.setCourseTitle(getResources().getString(R.string.select_topic));
                        subjectCourses.add(subject);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Only entries whose subject_type is "2" become spinner items; every
                            // other entry in the array is skipped.
                            if (jsonObject.getString("subject_type").equalsIgnoreCase("2")) {//topic
                                Course topic = new Course();
                                topic.setCourseId(jsonObject.getString("subject_id"));
                                topic.setCourseTitle(jsonObject.getString("subject_name"));
                                subjectCourses.add(topic);
                            }
                        }

                        // Each successful reply builds a new adapter and sets a new listener over
                        // the refreshed subjectCourses list.
                        subjectAdapter = new AdapterCourseSubjectSpinner(this, R.layout.spinner_item, R.id.text1, subjectCourses, "1");
                        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subjectSpinner.setAdapter(subjectAdapter);
                        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Stores the chosen item's id; the placeholder gives "0".
                                Course subject = subjectAdapter.getItem(position);
                                selectedSubjectId = subject.getCourseId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                selectedSubjectId = "0";
                            }
                        });

                    } else if (data.getString("Status").equalsIgnoreCase("fail")) {
                        // On failure, the message to show is the "result" field of the first
                        // element of the data array.
                        JSONArray jsonArray = data.getJSONArray("data");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        // These two error codes show the message through
                        // showErrorDialogMoveToLogin; any other code only shows the message.
                        if (data.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), this);
                        } else if (data.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), this);
                        } else {
                            utils.showErrorDialog(jsonObject.getString("result"));
                        }
                    } else {
                        // Reached when Status is neither "Success" nor "fail".
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }

            } catch (Exception e) {
                // A missing key, an empty data array or any other parse error ends here with the
                // generic error message.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves the same as the back button.
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
