/*
 * Loads one of three lists from the server (all courses with a search box, featured videos, or
 * free videos) and shows it in a single RecyclerView, chosen by the "key_from" intent extra.
 * onCreate sets the layout and calls init, which wires the views and listeners and then starts the
 * matching request. Each request method checks the network, shows the progress dialog, passes its
 * parameters through EncryptDecrypt.aesEnc_CBC and creates an APIClient with this activity as
 * delegate. Replies arrive in onGotResponse, which routes on the endpoint name, parses "Status",
 * "data" and "ErrorCode", refills the shared lists and installs a fresh adapter. The courses list
 * is shared by the initial course load and by search.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Adapter.AdapterCourseDetailsList;
import com.app.spardhamantraacademy.Adapter.AdapterFeatureDetailsList;
import com.app.spardhamantraacademy.Model.Course;
import com.app.spardhamantraacademy.Model.VideoData;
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

public class CourseActivity extends ScreenSecurity implements CommunicationWorkerDelegate, View.OnClickListener {
    private boolean isWSCalled = false;
    /**
     * Time from SystemClock.elapsedRealtime of the last click that onClick accepted; clicks less
     * than 1000 ms after it are ignored.
     */
    public long bLastClickTime = 0L;
    /**
     * One list serves all three modes; each successful response gives it a new adapter instead of
     * updating the old one.
     */
    public RecyclerView rvCourse;
    AdapterCourseDetailsList courseAdapter;
    AdapterFeatureDetailsList featureAdapter;
    /**
     * Filled by both the GetAllCourses and GetCourseSearch responses and cleared before each
     * refill, so search results replace the full course list.
     */
    ArrayList<Course> courses;
    /**
     * Created once in init; the GetFeatureList response appends to it.
     */
    ArrayList<VideoData> featureVideos;
    /**
     * Stays null until the first successful GetAllFreeVideos reply, which builds a new list each
     * time.
     */
    ArrayList<VideoData> freeVideos;
    /**
     * noRecordText marks a search that found nothing; noRecentText marks an empty video list.
     */
    TextView noRecordText, noRecentText;
    /**
     * Holds the "key_from" extra, compared case-insensitively with "course", "feature" and
     * "recent"; any other value sets no title and starts no request.
     */
    String fromScreen;
    Utils utils;
    ProgressDialogue progressDialog;
    Bundle extras;
    SharedPreferencesUtility preferences;
    /**
     * Read once in init and sent as reg_id with every request.
     */
    String userId;
    ImageView searchButton;
    EditText searchInput;
    /**
     * Set by both the search button and the keyboard search action just before searchCourse runs;
     * searchCourse reads it rather than the EditText.
     */
    String searchText;
    RelativeLayout searchLayout;

    /**
     * Order matters here: utils is created first so the catch block can show a dialog, and
     * preferences, userId, progressDialog and the views must all exist before the fromScreen
     * branch starts a request that uses them.
     */
    private void init() {
        try {
            utils = new Utils(this);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            preferences = new SharedPreferencesUtility(this);
            userId = preferences.getString("key_user_id", "");

            searchButton = findViewById(R.id.img_search_result);
            searchButton.setOnClickListener(this);

            progressDialog = new ProgressDialogue();
            // Prepared once here; every request method calls show and the matching onGotResponse
            // branch calls dismiss.
            progressDialog.onCreateDialog(this);
            rvCourse = findViewById(R.id.recycler_view_courses);
            // Tells the RecyclerView that its own size does not depend on the adapter contents,
            // which lets it skip some layout passes when items change.
            rvCourse.setHasFixedSize(true);
            RecyclerView.LayoutManager llm = new LinearLayoutManager(CourseActivity.this,
                    LinearLayoutManager.VERTICAL, false);
            rvCourse.setLayoutManager(llm);
            courses = new ArrayList<>();

            noRecordText = findViewById(R.id.txt_no_record);
            noRecentText = findViewById(R.id.txt_no_recent);
            featureVideos = new ArrayList<>();
            // Null when the activity is started without extras; the title then stays as is and no
            // list is loaded.
            extras = getIntent().getExtras();
            searchInput = findViewById(R.id.edt_search);
            searchLayout = findViewById(R.id.layout_serach);

            if (extras != null) {
                fromScreen = extras.getString("key_from", "");
                // Only course mode shows the search input and its layout; the two video modes hide
                // both.
                if (fromScreen.equalsIgnoreCase("course")) {
                    getSupportActionBar().setTitle(R.string.title_course);
                    searchInput.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    getCourseImage();
                } else if (fromScreen.equalsIgnoreCase("feature")) {
                    getSupportActionBar().setTitle(R.string.title_featured);
                    searchInput.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    getFeatureThumbnails();
                } else if (fromScreen.equalsIgnoreCase("recent")) {
                    getSupportActionBar().setTitle(R.string.title_free_videos);
                    searchInput.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    getAllFreeVideo();
                }
            }
            // Keeps the soft keyboard closed when the screen opens, even though the search field
            // exists.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            searchInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cursor is hidden after a search is submitted, so tapping the field again
                    // focuses it and makes the cursor visible.
                    searchInput.requestFocus();
                    // set the cursor visible
                    searchInput.setCursorVisible(true);
                }
            });
            searchInput.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's search action is consumed; any other action returns
                    // false so the system handles it normally.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        searchText = searchInput.getText().toString();
                        // isEmpty checks length only, so input of only spaces still starts a
                        // search while an empty field shows a prompt and sends nothing.
                        if (!searchText.isEmpty()) {
                            searchInput.setCursorVisible(false);
                            searchCourse();

                        } else {
                            utils.showErrorDialog(getResources().getString(R.string.enter_search_input));
                        }
                        // The action counts as handled whether or not a search was sent.
                        handled = true;
                    }
                    return handled;
                } });
        } catch (Exception e) {
            utils.showErrorDialog(getString(R.string.error_something_went));
        }
    }

    /**
     * Sends imei_no, reg_id and searchString, each passed through aesEnc_CBC; the reply is routed
     * by the "search/GetCourseSearch" branch of onGotResponse.
     */
    private void searchCourse() {
        try {
            if (Utils.isNetworkAvailable(CourseActivity.this)) {
                // When the network is unavailable a toast is shown and the dialog is never opened,
                // so there is nothing to dismiss.
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
                params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
                params.put("searchString", EncryptDecrypt.aesEnc_CBC(searchText));

                System.out.println("I/P GetCourseSearch=" + new Gson().toJson(params));
                // The endpoint string is also the apiName that onGotResponse compares against, so
                // the two must stay identical.
                new APIClient(params, "search/GetCourseSearch", this, CourseActivity.this);
            } else {
                Toast.makeText(CourseActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            utils.showErrorDialog(getString(R.string.error_something_went));
        }
    }

    /**
     * Loads the free video list for the "recent" mode; unlike search it sends no query, only
     * reg_id and imei_no.
     */
    public void getAllFreeVideo() {
        try {
            if (Utils.isNetworkAvailable(CourseActivity.this)) {
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
                params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));

                System.out.println("I/P GetAllFreeVideos=" + new Gson().toJson(params));
                new APIClient(params, "Subject/GetAllFreeVideos", this, CourseActivity.this);

            } else {
                Toast.makeText(CourseActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            utils.showErrorDialog(getString(R.string.error_something_went));
        }
    }

    /*Method to get courses Image and title*/
    public void getCourseImage() {
        try {
            if (Utils.isNetworkAvailable(CourseActivity.this)) {
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
                params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));

                System.out.println("I/P GetAllCourses=" + new Gson().toJson(params));
                // The reply fills courses in the "Courses/GetAllCourses" branch of onGotResponse.
                new APIClient(params, "Courses/GetAllCourses", this, CourseActivity.this);

            } else {
                Toast.makeText(CourseActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            utils.showErrorDialog(getString(R.string.error_something_went));
        }
    }


    /**
     * Loads the featured video list for the "feature" mode; the reply is appended to featureVideos
     * in the "Videos/GetFeatureList" branch.
     */
    public void getFeatureThumbnails() {
        try {
            if (Utils.isNetworkAvailable(CourseActivity.this)) {
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
                params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));

                System.out.println("I/P GetFeatureList=" + new Gson().toJson(params));
                new APIClient(params, "Videos/GetFeatureList", this, CourseActivity.this);

            } else {
                Toast.makeText(CourseActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            utils.showErrorDialog(getString(R.string.error_something_went));
        }
    }

    /**
     * Runs the same empty-input check as the keyboard search action, behind a one-second debounce;
     * the search button is the only view handled.
     */
    @Override
    public void onClick(View view) {
        try {
            // Example: a click accepted at 5000 ms sets the stamp, a tap at 5600 ms is dropped
            // with the stamp unchanged, and a tap at 6200 ms passes because 1200 is not below
            // 1000.
            if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                return;
            }
            // The stamp moves only on accepted clicks, so repeated fast taps cannot keep pushing
            // the window forward.
            bLastClickTime = SystemClock.elapsedRealtime();
            switch (view.getId()) {
                case R.id.img_search_result:
                    searchText = searchInput.getText().toString();
                    if (!searchText.isEmpty()) {
                        searchInput.setCursorVisible(false);
                        searchCourse();
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.enter_search_input));
                    }
            }
        } catch (Exception e) {
            utils.showErrorDialog(getString(R.string.error_something_went));
        }
    }

    /**
     * setContentView must come before init, since init looks up every view by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        init();
    }

    /**
     * Routes each reply by apiName. In every branch "Success" must match exactly, "fail" matches
     * in any case, and any other status or a false isSuccess shows the generic error. On "fail"
     * the message comes from data[0].result, and the login-on-other-device and deactivated-user
     * codes go to showErrorDialogMoveToLogin instead of a plain dialog.
     */
    @Override
    public void onGotResponse(boolean isSuccess, String apiName, JSONObject result) {

        if (apiName.equalsIgnoreCase("Courses/GetAllCourses")) {
            try {
                // Dismissing first means a later JSON exception still leaves the dialog closed
                // before the catch shows its error.
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + " =" + result);

                if (isSuccess) {
                    if (result.getString("Status").equals("Success")) {
                        rvCourse.setVisibility(View.VISIBLE);
                        // Clearing before the loop makes a reload replace the list rather than
                        // append to it.
                        if (courses.size() > 0) {
                            courses.clear();
                        }
                        JSONArray jsonArray = result.getJSONArray("data");
                        // Each entry must carry course_id, course_name, course_desc and loader; a
                        // missing key makes getString throw, and the catch then shows the generic
                        // error without installing a new adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Course course = new Course();
                            course.setCourseId(object.getString("course_id"));
                            course.setCourseTitle(object.getString("course_name"));
                            course.setCourseDescription(object.getString("course_desc"));
                            course.setCourseLogo(object.getString("loader"));

                            //Adding object in array
                            courses.add(course);
                        }
                        // The "course" tag is passed to the adapter along with the list and this
                        // activity.
                        courseAdapter = new AdapterCourseDetailsList(courses, "course", this);
                        rvCourse.setAdapter(courseAdapter);
                    } else if (result.getString("Status").equalsIgnoreCase("fail")) {
                        // A failure reply must hold a non-empty data array; getJSONObject(0) on an
                        // empty array throws and ends in the generic error.
                        JSONArray array = result.getJSONArray("data");
                        JSONObject jobj = array.getJSONObject(0);
                        if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else {
                            utils.showErrorDialog(jobj.getString("result"));
                            // For other failure codes the list is hidden as well as showing the
                            // server's message.
                            rvCourse.setVisibility(View.GONE);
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
        } else if (apiName.equalsIgnoreCase("Videos/GetFeatureList")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + " =" + result);
                if (isSuccess) {
                    if (result.getString("Status").equals("Success")) {
                        if (result.getString("Status").equals("Success")) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Gson maps each object onto VideoData by field name, so the
                                // server's JSON keys decide which fields get filled.
                                VideoData userData = new Gson().fromJson(object.toString(), VideoData.class);
                                featureVideos.add(userData);
                            }
                            // An empty reply hides the list and shows noRecentText instead.
                            if (featureVideos.size() > 0) {
                                noRecentText.setVisibility(View.GONE);
                                featureAdapter = new AdapterFeatureDetailsList(featureVideos, "feature", this);
                                rvCourse.setAdapter(featureAdapter);
                                rvCourse.setVisibility(View.VISIBLE);
                            } else if (featureVideos.size() == 0) {
                                noRecentText.setVisibility(View.VISIBLE);
                                rvCourse.setVisibility(View.GONE);
                            }
                        }
                    } else if (result.getString("Status").equalsIgnoreCase("fail")) {
                        JSONArray array = result.getJSONArray("data");
                        JSONObject jobj = array.getJSONObject(0);
                        if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else {
                            utils.showErrorDialog(jobj.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            } catch (Exception e) {


                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }
        else if (apiName.equalsIgnoreCase("search/GetCourseSearch")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + " =" + result);
                if (isSuccess) {
                    if (result.getString("Status").equals("Success")) {
                        {
                            // Clears any "no record" state left by an earlier empty search before
                            // showing the new results.
                            noRecordText.setVisibility(View.GONE);
                            rvCourse.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = result.getJSONArray("data");
                            // Search results overwrite the same courses list used by the full
                            // course load.
                            if (courses.size() > 0) {
                                courses.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Course course = new Course();
                                course.setCourseId(object.getString("course_id"));
                                course.setCourseTitle(object.getString("course_name"));
                                course.setCourseDescription(object.getString("course_desc"));
                                course.setCourseLogo(object.getString("loader"));

                                //Adding object in array
                                courses.add(course);
                            }
                            // Search results use the same adapter class and "course" tag as the
                            // full course list.
                            courseAdapter = new AdapterCourseDetailsList(courses, "course", this);
                            rvCourse.setAdapter(courseAdapter);
                        }
                    } else if (result.getString("Status").equalsIgnoreCase("fail")) {
                        JSONArray array = result.getJSONArray("data");
                        JSONObject jobj = array.getJSONObject(0);
                        if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_NO_RECORD_FOUND)) {
                            noRecordText.setVisibility(View.VISIBLE);
                            rvCourse.setVisibility(View.GONE);
                        } else {
                            utils.showErrorDialog(jobj.getString("result"));
                            // Other search failures show the server message and hide the list.
                            rvCourse.setVisibility(View.GONE);
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }
        else if (apiName.equalsIgnoreCase("Subject/GetAllFreeVideos")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + " =" + result);
                if (isSuccess) {
                    // A new list per reply, so free videos never pile up across reloads.
                    freeVideos = new ArrayList<>();
                    if (result.getString("Status").equals("Success")) {

                        JSONArray jsonArray = result.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            VideoData video = new Gson().fromJson(jsonObject.toString(), VideoData.class);
                            freeVideos.add(video);
                        }

                        if (freeVideos.size() > 0) {
                            noRecentText.setVisibility(View.GONE);
                            // Free videos reuse the featured adapter with the "feature" tag, so
                            // both modes render rows the same way.
                            featureAdapter = new AdapterFeatureDetailsList(freeVideos, "feature", this);
                            rvCourse.setAdapter(featureAdapter);
                            rvCourse.setVisibility(View.VISIBLE);
                        } else if (featureVideos.size() == 0) {
                            noRecentText.setVisibility(View.VISIBLE);
                            rvCourse.setVisibility(View.GONE);
                        }

                    } else if (result.getString("Status").equalsIgnoreCase("fail")) {
                        JSONArray array = result.getJSONArray("data");
                        JSONObject jobj = array.getJSONObject(0);
                        if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jobj.getString("result"), this);
                        } else {
                            // For free videos an unrecognised failure code only shows the message;
                            // the list's visibility is left unchanged.
                            utils.showErrorDialog(jobj.getString("result"));
                        }
                    }
                    else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }

    }


    /**
     * The action bar's Up button, enabled in init, behaves like the system Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * No extra work on resume; lists load only from init, so returning to this screen does not
     * refresh them.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
