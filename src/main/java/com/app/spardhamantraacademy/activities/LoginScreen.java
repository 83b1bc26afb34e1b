/*
 * Takes a mobile number, checks it, and asks the server to send a one-time password, then opens
 * OTPScreen. validationsWithLogin checks the number's content, the network and the runtime
 * permissions before it calls login. login reads the device id from TelephonyManager, saves it,
 * and posts the number, the device id and the stored FCM_key to Login/LoginOTP. onGotResponse
 * handles the reply. onRequestPermissionsResult points the user to app settings when a permission
 * is refused and the system will not ask again. init also shows a blocking dialog that closes the
 * screen when RootDeviceDetector reports root.
 */
package com.app.spardhamantraacademy.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.RootDeviceDetector;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginScreen extends ScreenSecurity implements View.OnClickListener, CommunicationWorkerDelegate {

    Button loginButton;
    EditText mobileInput;
    Utils utils;
    String mobileNumber;
    TextView signUpText;
    SharedPreferencesUtility preferences;
    ProgressDialogue progressDialogue;
    TelephonyManager telephonyManager;
    /**
     * One timestamp is shared by the button clicks, the keyboard Done action and both dialogs, so
     * each of them is throttled against the others.
     */
    public long bLastClickTime = 0;
    /**
     * The dialog cannot be cancelled; its only exit is the done text, which dismisses it and
     * finishes the activity, so the login form cannot be used behind it.
     */
    private void ShowDialog() {

        final Dialog dialog = new Dialog(LoginScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout_for_info);
        dialog.setCancelable(false);
        TextView txtDone = dialog.findViewById(R.id.txtDone);
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                dialog.dismiss();
                LoginScreen.this.finish();
            }
        });
        dialog.show();
    }
    private void init() {
        loginButton = findViewById(R.id.btn_login);
        signUpText = findViewById(R.id.signUp);
        loginButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        preferences = new SharedPreferencesUtility(this);
        mobileInput = findViewById(R.id.edt_mobile_no);
        progressDialogue = new ProgressDialogue();

        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileInput.setCursorVisible(true);
            }
        });

        mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // The keyboard Done key runs the same validation as the login button, under the
                // same one-second throttle. It returns false when throttled, so the key event is
                // not consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                        return false;
                    }
                    bLastClickTime = SystemClock.elapsedRealtime();
                    validationsWithLogin();
                    handle = true;
                }

                return handle;
            }
        });

        // Either check alone is enough to show the blocking dialog.
        if (RootDeviceDetector.isRooted(LoginScreen.this)||RootDeviceDetector.hasRootTraces(LoginScreen.this)){
            ShowDialog();
        }
    }

    @SuppressLint("MissingPermission")
    private void login() {

        try {
            // getDeviceId needs the phone-state permission, which validationsWithLogin requests
            // before calling this method. An exception thrown here, such as a SecurityException,
            // is caught below and shown as a generic toast.
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImeiNumber = telephonyManager.getDeviceId();
            if (!deviceImeiNumber.isEmpty()) {
                System.out.println("FCM_Key found ===" + !preferences.getString("FCM_key", "").isEmpty());
                // The request is sent only if an FCM_key has already been stored; otherwise the
                // user gets a toast and nothing is sent.
                if (!preferences.getString("FCM_key", "").isEmpty()) {
                    // The device id is saved under "imei_no" so that later requests, such as the
                    // subject request in FilterActivity, can read and send it.
                    preferences.setString("imei_no", deviceImeiNumber);
                    // The progress dialog is dismissed in onGotResponse, or in the catch block
                    // below if something throws before the request goes out.
                    progressDialogue.onCreateDialog(this);
                    progressDialogue.show();
                    HashMap<String, String> body = new HashMap<>();
                    body.put("mob_no", EncryptDecrypt.aesEnc_CBC(mobileNumber));
                    body.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
                    body.put("device_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("FCM_key", "")));

                    System.out.println("I/P LoginOTP =" + new Gson().toJson(body));
                    new APIClient(body, "Login/LoginOTP", this, this);
                } else {
                    System.out.println("********** LoginScreen FCM_key not found");
                    Toast.makeText(getApplicationContext(), getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
                }
            } else {
                System.out.println("********** LoginScreen imei number not found");
                Toast.makeText(getApplicationContext(), getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (progressDialogue != null) {
                progressDialogue.dismiss();
            }
            System.out.println("********** LoginScreen Exception imei number not found");
            Toast.makeText(getApplicationContext(), getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();

        }
    }

    public void validationsWithLogin() {
        // The checks run in order and stop at the first failure: empty, then too short, then a
        // wrong first digit, then network, then permissions.
        mobileNumber = mobileInput.getText().toString();
        if (IsEmpty(mobileNumber)) {
            utils.showErrorDialog(getString(R.string.error_enter_mobile_no));
            mobileInput.requestFocus();
        } else if (validateInput(10, mobileNumber)) {
            utils.showErrorDialog(getString(R.string.error_mobile_length));
            mobileInput.requestFocus();
        } else if (validateInputStart(String.valueOf(mobileNumber.charAt(0)))) {
            utils.showErrorDialog(getString(R.string.error_mobile_no));
            mobileInput.requestFocus();
        } else {

            if (Utils.isNetworkAvailable(this)) {
                //request missing permissions on Android M and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !utils.allPermissionsEnabled()) {
                    // Asking for permissions does not call login afterwards, so the user has to
                    // submit again once they are granted.
                    utils.requestMultiplePermissions(this);
                } else {
                    login();
                }
            } else {
                utils.showErrorDialog(getResources().getString(R.string.error_network));
            }
        }
    }

    public void setImei() {
    }

    /**
     * Returns true, meaning invalid, when the text is shorter than edLen.
     */
    public boolean validateInput(int edLen, String stredtName) {
        if (stredtName.length() < edLen) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true, meaning invalid, unless the input contains a 7, 8 or 9; the caller passes only
     * the first character.
     */
    public boolean validateInputStart(String input) {
        if (input.contains("7") || input.contains("8") || input.contains("9")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true for null or zero-length text, as TextUtils.isEmpty does.
     */
    public boolean IsEmpty(String input) {
        if (TextUtils.isEmpty(input)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the normal back handling, this launches the home screen, so pressing back here
        // shows the launcher.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(a);
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.btn_login:
                validationsWithLogin();
                break;
            case R.id.signUp:
                startActivity(new Intent(this, SignUpScreen.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        // utils must exist before the permission check and before init, because both use it.
        utils = new Utils(this);

        //request missing permissions on Android M and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !utils.allPermissionsEnabled()) {
            // Permissions are asked for at start; if they are refused, validationsWithLogin asks
            // again when the user submits.
            utils.requestMultiplePermissions(this);
        }
        init();
    }

    @Override
    public void onGotResponse(boolean isSuccess, String url, JSONObject data) {
        if (url.equalsIgnoreCase("Login/LoginOTP")) {
            try {
                // The progress dialog is dismissed before parsing, so it closes whatever the
                // outcome is for this path.
                progressDialogue.dismiss();
                System.out.println("O/P " + url);
                if (isSuccess) {
                    if (data.getString("Status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = data.getJSONArray("data");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String userId = jsonObject.getString("userId");

                         // The number is saved for later screens. OTPScreen receives the first
                         // name, the user id and "true" for key_from_login.
                         preferences.setString("key_mobile_no",mobileNumber);
                         startActivity(new Intent(this, OTPScreen.class)
                                 .putExtra("key_user_name", jsonObject.getString("first_name"))
                                .putExtra("key_user_id", userId).putExtra("key_from_login", "true"));


                    } else if (data.getString("Status").equalsIgnoreCase("fail")) {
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
                        // Reached when Status is neither "success" nor "fail"; a missing key or an
                        // empty data array falls to the catch block instead.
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

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {


            // Only results for Utils.PERMISSION_REQUEST_CODE are handled here.
            if (requestCode == Utils.PERMISSION_REQUEST_CODE) {

                // The loop stops at the first refused permission. If no rationale can be shown for
                // it, the settings dialog appears. In either case the method returns without
                // checking the rest.
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    //Permission granted
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    } else { //Permission not granted
                        //no rationale to show any more: send the user to the app settings
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            new AlertDialog.Builder(this).setMessage(getString(R.string.allow_permissions)).setCancelable(false)
                                    .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // This dialog uses a 400 ms throttle instead of the
                                            // 1000 ms used elsewhere, and it updates the same
                                            // shared timestamp.
                                            if (SystemClock.elapsedRealtime() - bLastClickTime < 400) {
                                                return;
                                            }
                                            bLastClickTime = SystemClock.elapsedRealtime();

                                            dialog.dismiss();
                                            // Opens this app's own details page in the system
                                            // settings, where the user can grant permissions by
                                            // hand.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getPackageName(), null));
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {

            // Any exception while handling the result is shown only as a generic toast.
            Toast.makeText(getApplicationContext(), getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
        }
    }
}
