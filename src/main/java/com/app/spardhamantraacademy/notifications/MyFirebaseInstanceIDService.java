/*
 * Keeps the server's copy of this device's FCM token current. onTokenRefresh stores the new token
 * under FCM_key with is_FCM_key_updated set to "false", then calls updateFcmId. updateFcmId sends
 * the user id, stored imei_no and token to User/UpdateFcmId, each passed through aesEnc_CBC. The
 * APIClient reports back through onGotResponse, which sets the flag to "true" only on a "Success"
 * status. When no user id is stored or there is no network, nothing is sent and the flag stays
 * "false".
 */
package com.app.spardhamantraacademy.notifications;

import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements CommunicationWorkerDelegate {

    /**
     * Set in onTokenRefresh and reused by updateFcmId and onGotResponse, so onTokenRefresh must
     * run before either of them.
     */
    SharedPreferencesUtility preferences;

    @Override
    public void onTokenRefresh() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            preferences = new SharedPreferencesUtility(getApplicationContext());
            preferences.setString("FCM_key", refreshedToken);
            // "false" marks the stored token as not yet confirmed by the server; only a successful
            // response turns it back to "true".
            preferences.setString("is_FCM_key_updated", "false");
            updateFcmId();
        } catch (Exception e) {
            System.out.println("********** Exception occured for FCM ID onTokenRefresh");
        }
    }

    private void updateFcmId() {
        try {
            if (preferences.getString(Constant.USER_ID, "") != null) {
                String userid = preferences.getString(Constant.USER_ID, "");

                // An empty user id means no one is signed in, so the token is kept locally and not
                // sent.
                if (!userid.isEmpty()) {
                    if (Utils.isNetworkAvailable(getApplicationContext())) {
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("reg_id", EncryptDecrypt.aesEnc_CBC(userid));
                        parameters.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
                        parameters.put("device_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("FCM_key", "")));
                        System.out.println("I/P UpdateFcmId=" + new Gson().toJson(parameters));
                        // This service is passed both as the context and as the delegate whose
                        // onGotResponse receives the result for this method name.
                        new APIClient(parameters, "User/UpdateFcmId", MyFirebaseInstanceIDService.this, MyFirebaseInstanceIDService.this);
                    } else {
                        System.out.println("********** No network for FCM ID updation");
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("********** Exception occured for FCM ID updation input");
        }
    }

    @Override
    public void onGotResponse(boolean success, String methodName, JSONObject response) {
        // Responses for any other method name are ignored.
        if (methodName.equalsIgnoreCase("User/UpdateFcmId")) {
            try {
                System.out.println("O/P " + methodName + " =" + response);
                if (success) {

                    // Only an exact "Success" marks the token as synced; "Fail" in any letter case
                    // leaves the flag "false" without a log line, and any other status is logged.
                    if (response.getString("status").equals("Success")) {
                        preferences.setString("is_FCM_key_updated", "true");

                    } else if (response.getString("status").equalsIgnoreCase("Fail")) {

                    } else {

                        System.out.println("********** O/P UpdateFcmId=  MyFirebaseInstanceIDService WS response unexpected");
                    }
                } else {
                    System.out.println("********** O/P UpdateFcmId=  MyFirebaseInstanceIDService WS failed");
                }
            } catch (Exception e) {
                System.out.println("********** O/P UpdateFcmId=  MyFirebaseInstanceIDService Exception");
            }
        }
    }


}
