/*
 * Shows one course's details and lets the user open a subscription screen for it. On creation the
 * activity binds its views and posts the encrypted user, device and course ids from shared
 * preferences to the course-details endpoint. onGotResponse parses the reply into a GeneralVO and
 * fills the title, description, price, dates, banner and subject list. The buy button hides the
 * scroll view and shows FragmentSubscribeNow in a frame on the back stack. Back or the home arrow
 * pops that fragment and restores the scroll view. setListViewHeight resizes the expandable
 * subject list on every group click so the whole list fits inside the scroll view.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Adapter.ExpandableListAdapter;
import com.app.spardhamantraacademy.Fragments.FragmentSubscribeNow;
import com.app.spardhamantraacademy.Model.GeneralVO;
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
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityCourseDetail extends ScreenSecurity implements CommunicationWorkerDelegate, View.OnClickListener {
    ProgressDialogue progressDialogue;
    SharedPreferencesUtility sharedPreferencesUtility;
    Utils utils;
    Gson gson;
    TextView descriptionView, priceView, subscribeDateView, expiryDateView;
    Button buyCourseButton;
    private ScrollView scrollView;
    private FrameLayout subscribeFrame;
    ImageView bannerImage;
    ExpandableListView subjectsList;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime. It starts at 0, so the
     * first tap is measured against time since boot.
     */
    public  long bLastClickTime = 0;

    /**
     * Sets the list's height to the total height of its rows so it needs no scrolling of its own.
     * It is called from the group-click listener before the list toggles the clicked group, so it
     * predicts the state after the click. A group's children are counted when the group is
     * expanded and is not the clicked one, or when it is collapsed and is the clicked one. For
     * example, clicking expanded group 1 leaves its children out because it is about to collapse.
     * The cast needs the list's adapter to be the app's ExpandableListAdapter.
     */
    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        ExpandableListAdapter listAdapter = (ExpandableListAdapter)
                listView.getExpandableListAdapter();
        int totalHeight = 0;
        // Rows are measured at the list's current width, with unlimited height, so wrapped text
        // gives the row's real height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // Passing null as the convert view makes the adapter build a new view each time, so
            // measuring never reuses a row the list is showing.
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of groups, so groupCount − 1 of them; child
        // dividers are not added.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1) );
        // With no groups the total is 0 plus the divider height times −1, which is at most 0, so
        // this floor gives the list 200 pixels instead.
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Sends the current course-details request if the device has a network; otherwise it shows a
     * toast and sends nothing. Each id is read from shared preferences, with an empty string when
     * it is missing, and encrypted before sending. The request-code string passed to APIClient
     * must match the one tested in onGotResponse, which also dismisses the dialog shown here.
     */
    public void getCourseDetails() {
        if (Utils.isNetworkAvailable(this)) {
            progressDialogue.show();
            HashMap hParams = new HashMap<>();
            hParams.put("reg_id",EncryptDecrypt.aesEnc_CBC(sharedPreferencesUtility.getString("key_user_id","")));
            hParams.put("imei_no",EncryptDecrypt.aesEnc_CBC(sharedPreferencesUtility.getString("imei_no","")));
            hParams.put("course_id",EncryptDecrypt.aesEnc_CBC(sharedPreferencesUtility.getString("course_id","")));
            System.out.println("I/P GET_COURSE_DETAILS="+new Gson().toJson(hParams));
            new APIClient(hParams, "Courses/GetCourseDetails", this, this);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The superclass first pops the subscription fragment if it is on the back stack, or
        // otherwise finishes the activity. The visibility is then reset so the details reappear
        // after the fragment is removed.
        super.onBackPressed();
        subscribeFrame.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View view) {
        // mis-clicking prevention
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        if(view.getId()== R.id.btnBuyCourse)
        {
            FragmentSubscribeNow subscribeNow = new FragmentSubscribeNow();
            subscribeFrame.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            FragmentTransaction  fmt  =  getSupportFragmentManager().beginTransaction();
            // Adding to the back stack makes the system back action remove this fragment before it
            // closes the activity, and onBackPressed relies on that.
            fmt.replace(R.id.subscribe_frame,subscribeNow).addToBackStack("my_fragment");
            fmt.commit();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before viewBinders, because findViewById looks inside it.
            setContentView(R.layout.activity_course_detail1);
            viewBinders();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.lbl_course);
            // The dialog, preferences and utils objects must exist before getCourseDetails runs
            // and before onGotResponse can use them.
            progressDialogue = new ProgressDialogue();
            progressDialogue.onCreateDialog(this);
            sharedPreferencesUtility = new SharedPreferencesUtility(this);
            utils = new Utils(this);
            gson = new Gson();
            subjectsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    setListViewHeight(expandableListView, i);
                    // Returning false lets the list go on to expand or collapse the group itself,
                    // after its height was already set for the new state.
                    return false;
                }
            });
            getCourseDetails();
        }
        catch(Exception e)
        {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGotResponse(boolean isSuccess, String requestCode, JSONObject response) {
        if (requestCode.equalsIgnoreCase("Courses/GetCourseDetails")) {
            try {
                // The dialog is dismissed before any branch, so it closes whether the reply is a
                // success, a failure or unreadable.
                progressDialogue.dismiss();
                System.out.println("O/P "+requestCode+" ="+response);
                if (isSuccess) {

                    if (response.getString("Status").equals("Success")) {

                        gson = new Gson();
                        // The whole response object is mapped onto GeneralVO, so the course fields
                        // are read as top-level keys of the reply.
                        GeneralVO generalVO = gson.fromJson(response.toString(), GeneralVO.class);
                        getSupportActionBar().setTitle(generalVO.course_name);
                        descriptionView.setText(generalVO.course_desc);
                        // Inter-word justification exists only from API 26, the first level above
                        // N_MR1, so older devices keep the default alignment.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            descriptionView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                        }
                        priceView.setText(getResources().getString(R.string.rs)+" "+generalVO.course_price);
                        subscribeDateView.setText(getResources().getString(R.string.lbl_subscription_date)+generalVO.Subscription_Date);
                        expiryDateView.setText(getResources().getString(R.string.lbl_subscription_exp_date)+generalVO.Expiry_Date);
                        Picasso.with(this)
                                .load(generalVO.Course_img)
                                .fit()
                                .placeholder(R.drawable.logo_aachrya)
                                .into(bannerImage);
                        // With a null or empty subjects list no adapter is set. A group click then
                        // cannot happen, which keeps setListViewHeight from running without an
                        // adapter.
                        if(generalVO.subjects!=null&&generalVO.subjects.size()>0)
                        {
                            ExpandableListAdapter listAdapter = new ExpandableListAdapter(this, generalVO.subjects);
                            subjectsList.setAdapter(listAdapter);
                        }
                    }
                    else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        // Failure replies carry their message as "result" in the first element of
                        // the "data" array. If that array or key is missing, the JSONException
                        // falls to the catch and the generic error dialog is shown.
                        JSONObject errorData = response.getJSONArray("data").getJSONObject(0);
                        // Error codes 104 and 105 both show the message with the dialog that moves
                        // to login; any other code gets a plain error dialog.
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(errorData.getString("result"), this);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(errorData.getString("result"), this);
                        } else {
                            utils.showErrorDialog(errorData.getString("result"));
                        }
                    }
                    else {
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
                // The home arrow goes through onBackPressed, so it also closes the subscription
                // fragment and restores the scroll view.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Must run after setContentView; it caches every view the activity updates and makes this
     * activity the buy button's click handler.
     */
    public void viewBinders() {
        descriptionView = findViewById(R.id.tvDesc);
        priceView = findViewById(R.id.tvPrice);
        subscribeDateView = findViewById(R.id.tvSubscribeDate);
        expiryDateView = findViewById(R.id.tvSubscribeExpDate);
        buyCourseButton = findViewById(R.id.btnBuyCourse);
        bannerImage = findViewById(R.id.ivCourseBanner);
        subjectsList=findViewById(R.id.expLV);
        scrollView=findViewById(R.id.scrollView);
        subscribeFrame=findViewById(R.id.subscribe_frame);
        buyCourseButton.setOnClickListener(this);
    }
}
