/*
 * Fetches the stored user's notifications from the server and shows them in a vertical list, an
 * empty-state label or an error dialog. On creation the activity reads the stored user id. An
 * empty id starts LoginScreen; otherwise, if the network is available, it sends the encrypted user
 * id and imei_no to "Notification/GetNotifications" through APIClient. Because the activity is the
 * CommunicationWorkerDelegate, the reply comes back to onGotResponse. That method dismisses the
 * progress dialog shown before the request and turns each element of the "data" array into a
 * NotificationData shown by AdapterNotification.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.spardhamantraacademy.Adapter.AdapterNotification;
import com.app.spardhamantraacademy.Model.NotificationData;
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

public class NotificationActivity  extends ScreenSecurity implements CommunicationWorkerDelegate {
    ProgressDialogue progressDialog;
    RecyclerView recyclerView;

    TextView emptyNotificationText;
    AdapterNotification notificationAdapter;
    /**
     * Parsed items accumulate here, and a new adapter is built over this list on each successful
     * reply.
     */
    ArrayList<NotificationData> notifications;
    SharedPreferencesUtility preferences;
    String userId;
    Utils utils;


    /**
     * The progress dialog is shown before the request so onGotResponse can dismiss it. Both values
     * are encrypted with aesEnc_CBC, and a missing imei_no preference is read as an empty string
     * before encryption. The activity is handed to APIClient so the reply returns through
     * onGotResponse.
     */
    public void getNotifications() {
        progressDialog.onCreateDialog(this);
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        System.out.println("I/P GetNotifications="+new Gson().toJson(params));
        new APIClient(params, "Notification/GetNotifications", NotificationActivity.this,NotificationActivity.this);
    }

    /**
     * This must run after setContentView because it looks up views. The dialog and list are
     * created before any request starts, so getNotifications and onGotResponse never meet them as
     * null.
     */
    private void init(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences=new SharedPreferencesUtility(this);
        userId =preferences.getString("key_user_id","");
        utils=new Utils(this);

        getSupportActionBar().setTitle(R.string.notifications);
        recyclerView = findViewById(R.id.recycler_view_notification);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        emptyNotificationText = findViewById(R.id.txt_no_notification);
        progressDialog = new ProgressDialogue();
        notifications = new ArrayList<>();

        // An empty stored id means there is no login, so no request is made and login takes the
        // place of this screen.
        if(userId.isEmpty()) {
            startActivity(new Intent(this, LoginScreen.class));
            finish();
        }else{
            if(Utils.isNetworkAvailable(getApplicationContext())) {
                getNotifications();
            }else{
                utils.showErrorDialog(getResources().getString(R.string.error_network));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
    }

    @Override
    public void onGotResponse(boolean isSuccess, String fromCall, JSONObject responseData) {
        // Only replies tagged with this endpoint are handled; any other fromCall value is ignored.
        if(fromCall.equalsIgnoreCase("Notification/GetNotifications")){
            try {
                // Dismissing first closes the dialog on every branch, including failures that
                // reach the catch block.
                progressDialog.dismiss();
                System.out.println("O/P "+fromCall+" ="+responseData);
                if(isSuccess){
                    if (responseData.getString("Status").equals("Success")) {
                        emptyNotificationText.setVisibility(View.GONE);
                        JSONArray array = responseData.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj=array.getJSONObject(i);
                            // Each element is turned back into a string and parsed by Gson, so
                            // field mapping follows Gson's rules for NotificationData.
                            NotificationData userData = new Gson().fromJson(obj.toString(), NotificationData.class);
                            notifications.add(userData);
                        }
                        notificationAdapter=new AdapterNotification(notifications, this);
                        recyclerView.setAdapter(notificationAdapter);
                    }else if(responseData.getString("Status").equalsIgnoreCase("fail")) {
                        JSONArray array = responseData.getJSONArray("data");
                        JSONObject obj=array.getJSONObject(0);
                        if(responseData.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)){
                            utils.showErrorDialogMoveToLogin(obj.getString("result"),this);
                        }else if(responseData.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)){
                            utils.showErrorDialogMoveToLogin(obj.getString("result"),this);
                        }else if(responseData.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_NO_RECORD_FOUND)){
                            emptyNotificationText.setVisibility(View.VISIBLE);
                        }else{
                            utils.showErrorDialog(obj.getString("result"));
                        }
                    }else{
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                }else{
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            }catch (Exception e){
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow enabled in init behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
