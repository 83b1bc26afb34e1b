/*
 * Runs a video search screen. A query typed in the field, or passed in through intent extras, is
 * sent with course, subject and difficulty values to the search/GetSearchResult endpoint through
 * APIClient. The reply comes back to onGotResponse because the activity is passed as the
 * CommunicationWorkerDelegate. init wires up the views and listeners and, when extras are present,
 * starts a search at once. A successful reply refills videoList, sets a new adapter and turns on
 * filterEnabled, which onCreateOptionsMenu reads after invalidateOptionsMenu to choose the menu.
 * The filter item opens FilterActivity with the current searchText.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Adapter.AdapterVideoList;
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

public class SearchActivity extends ScreenSecurity implements CommunicationWorkerDelegate {

    EditText searchField;
    ImageView searchButton;
    SharedPreferencesUtility preferences;
    /**
     * The three filter ids start as "0", and every typed search resets them to "0"; only intent
     * extras give them other values. searchText is also what FilterActivity receives, so it holds
     * the text last read from the field or from extras.
     */
    String courseId = "0", subjectId = "0", difficultyLevel = "0", userId, searchText = "0";
    RecyclerView videoRecyclerView;
    ArrayList<VideoData> videoList;
    AdapterVideoList videoListAdapter;
    /**
     * Picks the menu resource. It is set true by a Success reply and false by a fail status or an
     * unsuccessful request; an exception in the handler leaves it unchanged.
     */
    boolean filterEnabled = false;
    Utils utils;
    Bundle extras;
    TextView noRecordText;
    /**
     * Shared by the search button and the field's click listener, so a tap on either within 1000
     * ms of the last accepted tap on either one is ignored.
     */
    public long bLastClickTime = 0;
    ProgressDialogue progressDialog;

    private void init() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = new SharedPreferencesUtility(SearchActivity.this);
        // Defaults to an empty string when no id is stored; it is sent as reg_id on every search.
        userId = preferences.getString("key_user_id", "");
        utils = new Utils(this);
        progressDialog = new ProgressDialogue();
        videoList = new ArrayList<>();
        searchField = findViewById(R.id.edt_search);
        searchField.setSelection(0);
        searchButton = findViewById(R.id.img_search_result);
        videoRecyclerView = findViewById(R.id.recycler_view_video);
        noRecordText = findViewById(R.id.txt_no_record);
        videoRecyclerView.setHasFixedSize(true);
        // This is overwritten from extras below when the screen was opened with them.
        searchText = searchField.getText().toString();
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce, traced with numbers: if the last accepted tap was at 5000 ms, a tap at
                // 5600 ms gives 600 < 1000 and returns without searching. A tap at 6100 ms passes
                // and becomes the new reference time.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                if (Utils.isNetworkAvailable(SearchActivity.this)) {
                    searchText = searchField.getText().toString();
                    if (!searchText.isEmpty()) {
                        searchField.setCursorVisible(false);
                        // A typed search resets the filter ids to their initial "0", so values
                        // from earlier extras stop narrowing the results.
                        courseId = "0";
                        subjectId = "0";
                        difficultyLevel = "0";
                        getSearchResult();
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.enter_search_input));
                    }
                } else {
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search key is handled. When online it returns true to consume the
                // key, even if the text is empty. Offline, or for any other action, it returns
                // false and the framework keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Utils.isNetworkAvailable(SearchActivity.this)) {
                        searchText = searchField.getText().toString();
                        if (!searchText.isEmpty()) {
                            searchField.setCursorVisible(false);
                            courseId = "0";
                            subjectId = "0";
                            difficultyLevel = "0";
                            getSearchResult();
                        } else {
                            utils.showErrorDialog(getResources().getString(R.string.enter_search_input));
                        }

                        return true;

                    } else {
                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        // With extras, all four values come from them. Each defaults to an empty string rather
        // than "0" when its key is absent. A search then runs straight away with the keyboard kept
        // hidden.
        extras = getIntent().getExtras();
        if (extras != null) {
            courseId = extras.getString("key_course_id", "");
            subjectId = extras.getString("key_subject_id", "");
            difficultyLevel = extras.getString("key_level", "");
            searchText = extras.getString("key_text", "");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            searchField.setText(searchText);
            searchField.setCursorVisible(false);
            if (Utils.isNetworkAvailable(SearchActivity.this)) {
                getSearchResult();
            } else {
                Toast.makeText(SearchActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        }
        // This fires on any focus change, gained or lost. The posted runnable runs after the
        // current event finishes: it asks for focus again, shows the cursor and moves it to the
        // end of the text.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchField.post(new Runnable() {
                    @Override
                    public void run() {
                        searchField.requestFocus();
                        searchField.setCursorVisible(true);
                        searchField.setSelection(searchField.getText().length());
                    }
                });
            }
        });
        // This uses the same bLastClickTime as the search button, so tapping the field and then
        // the button within a second drops the button tap.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                searchField.requestFocus();
                searchField.setCursorVisible(true);
            }
        });

    }

    /**
     * Shows the progress dialog, then builds the request from the current field values, each
     * passed through EncryptDecrypt.aesEnc_CBC, and hands it to APIClient with this activity as
     * delegate. Callers set searchText and the filter ids before calling. The dialog is dismissed
     * in onGotResponse.
     */
    public void getSearchResult() {
        progressDialog.onCreateDialog(SearchActivity.this);
        progressDialog.show();
        HashMap params = new HashMap<>();
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
        params.put("course_id", EncryptDecrypt.aesEnc_CBC(courseId));
        params.put("subject_id", EncryptDecrypt.aesEnc_CBC(subjectId));
        params.put("difficulty_level", EncryptDecrypt.aesEnc_CBC(difficultyLevel));
        params.put("searchString", EncryptDecrypt.aesEnc_CBC(searchText));
        System.out.println("I/P GetSearchResult=" + new Gson().toJson(params));
        new APIClient(params, "search/GetSearchResult", SearchActivity.this, SearchActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, then NavigationDrawerActivity is started. The home
        // arrow also lands there because it calls this method.
        startActivity(new Intent(SearchActivity.this, NavigationDrawerActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    @Override
    public void onGotResponse(boolean success, String url, JSONObject object) {
        // Replies for other endpoints are ignored. The string must match the one passed to
        // APIClient in getSearchResult.
        if (url.equalsIgnoreCase("search/GetSearchResult")) {
            try {
                // The dialog is dismissed before any parsing. Any JSON error below, such as a
                // missing Status or data key, falls to the catch and shows the generic error.
                progressDialog.dismiss();
                System.out.println("O/P " + url + " =" + object);

                if (success) {
                    searchField.setCursorVisible(false);
                    if (object.getString("Status").equals("Success")) {
                        noRecordText.setVisibility(View.GONE);
                        videoRecyclerView.setVisibility(View.VISIBLE);
                        // The list is refilled and a new adapter is set on every Success reply, so
                        // items from an earlier search are replaced, not appended.
                        if (videoList.size() > 0) {
                            videoList.clear();
                        }
                        filterEnabled = true;
                        invalidateOptionsMenu();
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each element is turned back into a string and mapped onto VideoData
                            // by Gson field names.
                            VideoData data = new Gson().fromJson(jsonObject.toString(), VideoData.class);
                            videoList.add(data);
                        }
                        videoListAdapter = new AdapterVideoList(videoList, SearchActivity.this);
                        videoRecyclerView.setAdapter(videoListAdapter);
                    } else if (object.getString("Status").equalsIgnoreCase("fail")) {
                        filterEnabled = false;
                        invalidateOptionsMenu();
                        // A fail reply must carry at least one data element, whose result string
                        // is the message shown. An empty array throws into the catch.
                        JSONObject jsonObject = object.getJSONArray("data").getJSONObject(0);
                        // Two error codes send the user to login with the server message.
                        // No-record only swaps the list for the no-record text. Any other code
                        // shows the message and hides the list.
                        if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), SearchActivity.this);
                        } else if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), SearchActivity.this);
                        } else if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_NO_RECORD_FOUND)) {
                            noRecordText.setVisibility(View.VISIBLE);
                            videoRecyclerView.setVisibility(View.GONE);
                        } else {
                            utils.showErrorDialog(jsonObject.getString("result"));
                            videoRecyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // Reached when Status is neither an exact "Success" nor "fail" in any
                        // letter case.
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }

                } else {
                    // searchText no longer produced the shown results, so the filter goes off.
                    filterEnabled = false;
                    invalidateOptionsMenu();
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }

            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs when the menu is first built and again after each invalidateOptionsMenu, so the
        // menu follows the latest reply.
        if (this.filterEnabled)
            getMenuInflater().inflate(R.menu.menu_filter, menu);
        else
            getMenuInflater().inflate(R.menu.menu_no_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.action_filter:
                // Only searchText is passed on; the course, subject and level values stay in this
                // activity.
                startActivity(new Intent(SearchActivity.this, FilterActivity.class).putExtra("key_text", searchText));
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returning the superclass result keeps the default handling for items not matched above.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        // Nothing is refreshed on resume, so the results shown stay as last loaded.
        super.onResume();

    }
}
