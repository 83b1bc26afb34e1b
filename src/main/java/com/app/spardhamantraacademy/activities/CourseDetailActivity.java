/*
 * Shows one course's title, description and logo taken from the launching intent, then loads the
 * course's subjects from the server into a grid. init wires the views, reads the stored user id
 * and finally calls getSubject. getSubject sends the encrypted user id and stored imei_no value
 * through APIClient with this activity as the delegate, so the reply comes back in onGotResponse,
 * matched by API name. The progress dialog shown before the request is closed only when that
 * matching reply arrives. Tapping "view more" opens the full-description screen with the same
 * title, description and logo.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Adapter.AdapterSubjectList;
import com.app.spardhamantraacademy.Model.Subjects;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailActivity extends ScreenSecurity implements CommunicationWorkerDelegate {
    TextView tv_title, tv_description,tv_view_more;
    ImageView image;
    String courseTitle, courseDescription,courseLogo,courseId;
    Bundle extras;
    Utils utils;
    SharedPreferencesUtility preferences;
    /**
     * Time of the last accepted "view more" tap, in elapsed-realtime milliseconds; starting at 0
     * lets the first tap through.
     */
    public long bLastClickTime = 0;
    ProgressDialogue progressDialog;
     String userId;
    GridView grid_view_subject;

    /**
     * Parsed subjects are appended here and the same list is handed to the grid adapter.
     */
    ArrayList<Subjects> subjects;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        init();

    }
    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_topics);
        tv_title = findViewById(R.id.tv_course_title);
        progressDialog=new ProgressDialogue();
        tv_description = findViewById(R.id.tv_course_description);
        image = findViewById(R.id.img_course);
        preferences=new SharedPreferencesUtility(this);
        // With no stored id this is an empty string, and it is still encrypted and sent.
        userId=preferences.getString("key_user_id", "");
        tv_view_more = findViewById(R.id.tv_view_more);

        utils=new Utils(this);
        extras = getIntent().getExtras();
        // Without extras the course fields stay null and the views keep whatever the layout gives
        // them.
        if (extras != null) {
            courseTitle = extras.getString("key_title","");
            courseDescription = extras.getString("key_decription","");
            courseLogo=extras.getString("key_logo","");
            courseId=extras.getString("key_course_id","");
            tv_title.setText(courseTitle);
            tv_description.setText(courseDescription);
            // The logo file name is appended to a fixed base URL, and the placeholder icon shows
            // until the image loads.
            Picasso.with(this).load("https://media.example/uploadedimg/courses/" + courseLogo).placeholder(R.mipmap.ic_launcher2).into(image);
        }
        tv_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                // Only accepted taps update the time, so with a tap at 5000 ms, one at 5600 ms is
                // ignored and one at 6100 ms opens the screen.
                bLastClickTime = SystemClock.elapsedRealtime();
                startActivity(new Intent(CourseDetailActivity.this, CourseDetailDescriptionActivity.class)
                        .putExtra("key_title", courseTitle)
                        .putExtra("key_decription", courseDescription)
                        .putExtra("key_logo", courseLogo));
            }
        });
        grid_view_subject=findViewById(R.id.grid_view_subject);
        subjects = new ArrayList<>();
        // Called last so the grid and list already exist before any reply can be handled.
        getSubject();
    }

    public void getSubject(){
        // When offline, no dialog is shown and no request is made; only a short toast appears.
        if(Utils.isNetworkAvailable(CourseDetailActivity.this)){
            progressDialog.onCreateDialog(CourseDetailActivity.this);
            progressDialog.show();
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            parameters.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no","")));

            System.out.println("I/P GetAllSubjects="+new Gson().toJson(parameters));
            // This activity is passed as the delegate, and its onGotResponse receives the reply
            // under the name "Subject/GetAllSubjects".
            new APIClient(parameters, "Subject/GetAllSubjects", this, this);

        }else{
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();

        }

    }
    @Override
    public void onGotResponse(boolean isSuccess, String apiName, JSONObject response) {
        // Replies for any other API name are ignored and leave the dialog as it is.
        if (apiName.equalsIgnoreCase("Subject/GetAllSubjects")) {

            try {
                // Dismissed before any parsing, so the dialog closes even when a later step
                // throws.
                progressDialog.dismiss();
                System.out.println("O/P "+apiName+" ="+response);
                if(isSuccess)
                {
                    // "Success" must match exactly, while "fail" below is matched ignoring case;
                    // any other status gets the generic error.
                    if (response.getString("Status").equals("Success")) {

                        // Each element of data is mapped to a Subjects object by Gson, and the
                        // adapter is rebuilt once after the loop.
                        JSONArray array=response.getJSONArray("data");
                        for(int i=0;i<array.length();i++)
                        {
                            Subjects subject=new Gson().fromJson(array.getJSONObject(i).toString(),Subjects.class);
                            subjects.add(subject);
                        }
                        AdapterSubjectList adapterSubjectList=new AdapterSubjectList(CourseDetailActivity.this,subjects);
                        grid_view_subject.setAdapter(adapterSubjectList);

                    } else if (response.getString("Status").equalsIgnoreCase("fail"))
                    {
                        // The failure message is the "result" of the first data element. Error
                        // codes 104 and 105 both show the dialog that leads to login, and any
                        // other code shows a plain dialog.
                        JSONObject errObj=response.getJSONArray("data").getJSONObject(0);
                        if(response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE))
                        {
                            utils.showErrorDialogMoveToLogin(errObj.getString("result"),this);

                        }else if(response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)){
                            utils.showErrorDialogMoveToLogin(errObj.getString("result"),this);
                        }else
                        {
                            utils.showErrorDialog(errObj.getString("result"));

                        }
                    }
                    else{
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                }else{
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }

            } catch (Exception ex) {
                // Any JSON problem, such as a missing Status, data or result field, ends here with
                // the generic message.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));

            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow behaves exactly like the back key here.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
