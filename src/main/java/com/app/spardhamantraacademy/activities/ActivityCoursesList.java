/*
 * Lists the paid courses the user is not subscribed to. On creation it posts the encrypted user
 * and device ids to the all-courses endpoint. onGotResponse keeps only entries whose course_type
 * is "paid" and whose status is not "Subscribed", turns them into Course objects and shows them
 * through AdapterCoursesList in a vertical RecyclerView. An empty reply array shows the
 * empty-state label instead. Failure replies and unreadable responses become error dialogs, and
 * two error codes send the user towards login.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Adapter.AdapterCoursesList;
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

public class ActivityCoursesList extends ScreenSecurity implements CommunicationWorkerDelegate {
    RecyclerView coursesRecycler;
    TextView emptyLabel;
    ProgressDialogue progressDialogue;
    SharedPreferencesUtility sharedPreferencesUtility;
    Utils utils;

    /**
     * Despite its name, this sends the all-courses request, with both ids read from shared
     * preferences and encrypted. With no network it only shows a toast, and no dialog is left
     * open.
     */
    public void getCourseImages() {
        if (Utils.isNetworkAvailable(this)) {
            progressDialogue.show();
            HashMap hParams = new HashMap<>();
            hParams.put("reg_id",EncryptDecrypt.aesEnc_CBC(sharedPreferencesUtility.getString("key_user_id","")));
            hParams.put("imei_no",EncryptDecrypt.aesEnc_CBC(sharedPreferencesUtility.getString("imei_no","")));
            System.out.println("I/P GetAllCourses="+new Gson().toJson(hParams));
            new APIClient(hParams, "Courses/GetAllCourses", this, this);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses_list);
        viewBinders();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_topics);
        sharedPreferencesUtility = new SharedPreferencesUtility(this);
        progressDialogue = new ProgressDialogue();
        progressDialogue.onCreateDialog(this);
        // The layout manager is set here, before any reply arrives, because RecyclerView draws
        // nothing without one once the adapter is set.
        coursesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        utils = new Utils(this);
        // Called last, because the request and its reply use the preferences, dialog and utils
        // created above.
        getCourseImages();
    }

    @Override
    public void onGotResponse(boolean isSuccess, String requestCode, JSONObject response) {
        if (requestCode.equalsIgnoreCase("Courses/GetAllCourses")) {
            try {
                progressDialogue.dismiss();
                System.out.println("O/P "+requestCode+" ="+response);
                if (isSuccess) {
                    if (response.getString("Status").equals("Success")) {
                        JSONArray datas = response.getJSONArray("data");
                        // Which view is visible depends on the courses left after filtering, so a
                        // reply whose entries are all filtered out shows the label.
                        if (datas.length() > 0) {
                            ArrayList<Course> courses = new ArrayList<>();
                            for (int x = 0; x < datas.length(); x++) {
                                JSONObject jsonObject = datas.getJSONObject(x);
                                String courseType = jsonObject.getString("course_type");
                                String status = jsonObject.getString("status");
                                // Only paid courses without "Subscribed" status pass. For example,
                                // entries (free, Open), (paid, Subscribed) and (paid, Open) leave
                                // just the third.
                                if (courseType.equals("paid")) {
                                    if (!status.equals("Subscribed")) {
                                        Course course = new Course();
                                        // Each key is read with getString, which throws on a
                                        // missing key. One incomplete entry sends the whole reply
                                        // to the catch, and no list is shown.
                                        course.setCourseId(jsonObject.getString("course_id"));
                                        course.setCourseTitle(jsonObject.getString("course_name"));
                                        course.setCourseDescription(jsonObject.getString("course_desc"));
                                        // The course logo is taken from the "loader" key.
                                        course.setCourseLogo(jsonObject.getString("loader"));
                                        course.setStatus(jsonObject.getString("status"));
                                        course.setCourse_type(jsonObject.getString("course_type"));
                                        courses.add(course);
                                    }
                                }
                            }
                            // The "course" string is passed to the adapter with the filtered list.
                            AdapterCoursesList adapterCoursesList = new AdapterCoursesList(courses, "course", this);
                            coursesRecycler.setAdapter(adapterCoursesList);
                            coursesRecycler.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);
                            emptyLabel.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            coursesRecycler.setVisibility(View.GONE);
                            emptyLabel.setVisibility(View.VISIBLE);
                        }
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        // On failure the message is the "result" of the first "data" element.
                        // Codes 104 and 105 show it with the move-to-login dialog, and other codes
                        // show a plain dialog.
                        JSONObject errorData = response.getJSONArray("data").getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(errorData.getString("result"), this);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(errorData.getString("result"), this);
                        } else {
                            utils.showErrorDialog(errorData.getString("result"));
                        }
                    } else {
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
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void viewBinders() {
        coursesRecycler = findViewById(R.id.rvCoursesList);
        emptyLabel = findViewById(R.id.tvLable);
    }
}
