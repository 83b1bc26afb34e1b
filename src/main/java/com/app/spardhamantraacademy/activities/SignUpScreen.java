/*
 * Collects a new user's first name, last name, email and mobile number, validates them, and posts
 * them encrypted to the "User/SignUp" endpoint, then opens the OTP screen with the returned user
 * id. onCreate initializes the Facebook SDK and requests permissions on Android M and later, and
 * init wires up the sign-up button, a Google Sign-In client and a Facebook login callback. Either
 * social login fills in and locks the name and email fields and changes signUpType, which register
 * then sends. onClick validates the form, checks network and permissions, and calls register,
 * whose APIClient reports back through onGotResponse.
 */
package com.app.spardhamantraacademy.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own API delegate, click listener and Google connection-failure listener, so every
 * callback lands on this activity and shares its fields.
 */
public class SignUpScreen extends ScreenSecurity implements CommunicationWorkerDelegate, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "SignUpScreen";
    /**
     * "1" for manual entry; replaced by "2" after Facebook fills the form and "3" after Google
     * does. It is sent encrypted as sign_up_type.
     */
    String signUpType = "1";
    Utils utils;
    Button signInButton;
    /**
     * Google Login
     */
    private static final int RC_SIGN_IN = 007;
    private SignInButton gmailLoginButton;


    @Override
    public void onGotResponse(boolean success, String apiName, JSONObject result) {
        // Only the sign-up response is handled. The progress dialog shown by register is dismissed
        // first, so it closes even when parsing below throws.
        if (apiName.equalsIgnoreCase("User/SignUp")) {
            try {
                progressDialogue.dismiss();
                System.out.println("O/P " + apiName + "=" + result);
                if (success) {
                    // On success, the first element of "data" carries userId. The mobile number is
                    // saved before the OTP screen opens, so that screen can read it back.
                    if (result.getString("Status").equals("Success")) {
                        JSONArray users = result.getJSONArray("data");
                        JSONObject user = users.getJSONObject(0);
                        String userId = user.getString("userId");
                        sharedPreferencesUtility.setString("key_mobile_no", mobileNo);
                        startActivity(new Intent(this, OTPScreen.class)
                                .putExtra("key_from_login", "false")
                                .putExtra("key_user_name", firstName + " " + lastName)
                                .putExtra("key_user_id", userId));
                    } else if (result.getString("Status").equalsIgnoreCase("fail")) {
                        // On "fail", the message comes from data[0].result. Other-device and
                        // deactivated-user error codes get a dialog that leads to login, and any
                        // other code gets a plain dialog.
                        JSONArray jdata = result.getJSONArray("data");
                        JSONObject jerrorobj = jdata.getJSONObject(0);
                        if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jerrorobj.getString("result"), this);
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jerrorobj.getString("result"), this);
                        } else
                            utils.showErrorDialog(jerrorobj.getString("result"));

                    } else {
                        // Reached when Status is neither "Success" nor "fail".
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception ex) {
                // A missing key or wrong JSON type anywhere above ends here with the generic
                // error.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // 105 is the request code used by Utils.requestMultiplePermissions
            if (requestCode == Utils.PERMISSION_REQUEST_CODE) {
                // Walks results in request order and stops at the first denied permission.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // After a denial, a false rationale result means the system will not
                        // prompt again, so the dialog sends the user to this app's settings page
                        // instead.
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setMessage(getString(R.string.allow_permissions)).setCancelable(false)
                                    .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {

                                            // Uses the same bLastClickTime as onClick, but with a
                                            // 400 ms window.
                                            if (SystemClock.elapsedRealtime() - bLastClickTime < 400) {
                                                return;
                                            }
                                            bLastClickTime = SystemClock.elapsedRealtime();

                                            dialog.dismiss();
                                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getPackageName(), null)));
                                        }
                                    }).show();
                        }
                        // Returns at the first denial whether or not the dialog appeared. If every
                        // permission is granted, nothing happens here and the user must tap
                        // sign-up again.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps within one second of the last accepted one are dropped. For example, taps at 5000
        // ms and 5600 ms keep only the first.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.btn_sign_in:
                // Copies the text at tap time into fields, so register and the OTP extras use
                // exactly what was validated.
                firstName = firstNameField.getText().toString();
                lastName = lastNameField.getText().toString();
                email = emailField.getText().toString();
                mobileNo = mobileNoField.getText().toString();

                // Checks run in this order, and only the first failing one shows its error.
                if (firstName.isEmpty()) {
                    utils.showErrorDialog(getResources().getString(R.string.error_enter_firstname));
                } else if (!isValidNameLength(firstName)) {
                    utils.showErrorDialog(getResources().getString(R.string.error_enter_first_name_length));
                } else if (lastName.isEmpty()) {
                    utils.showErrorDialog(getResources().getString(R.string.error_enter_lastname));
                } else if (email.isEmpty()) {
                    utils.showErrorDialog(getResources().getString(R.string.error_enter_emailId));
                } else if (!isValidEmail(email)) {
                    utils.showErrorDialog(getResources().getString(R.string.error_enter_valid_emailId));
                } else if (IsEmpty(mobileNo)) {
                    utils.showErrorDialog(getString(R.string.error_enter_mobile_no));
                    mobileNoField.requestFocus();

                } else if (validateInput(10, mobileNo)) {
                    utils.showErrorDialog(getString(R.string.error_mobile_length));
                    mobileNoField.requestFocus();
                } else if (validateInputStart(String.valueOf(mobileNo.charAt(0)))) {
                    utils.showErrorDialog(getString(R.string.error_mobile_no));
                    mobileNoField.requestFocus();
                } else if (!isValid(email)) {
                    utils.showErrorDialog(getResources().getString(R.string.error_valid_email_id));
                } else if (Utils.isNetworkAvailable(this)) {
                    // Below M, permissions are granted at install, so register runs directly.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (!utils.allPermissionsEnabled()) {
                            // The answer arrives in onRequestPermissionsResult, which does not
                            // call register itself.
                            utils.requestMultiplePermissions(this);
                        } else {
                            register();
                        }
                    } else {
                        register();
                    }

                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_network));
                }
                break;
        }
    }

    public boolean IsEmpty(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        } else
            return false;
    }

    /**
     * Returns true (meaning invalid) only when text is shorter than length. Equal or longer input
     * returns false.
     */
    public boolean validateInput(int length, String text) {
        if (text.length() < length) {
            return true;

        }

        return false;
    }

    /**
     * Expects the single first character as a string and returns true (meaning invalid) unless it
     * is 7, 8 or 9.
     */
    public boolean validateInputStart(String start) {
        if (!start.contains("7") && !start.contains("8") && !start.contains("9")) {
            return true;
        }

        return false;
    }

    @SuppressLint("MissingPermission")
    private void register() {
        try {
            // A null device id throws on isEmpty, and a SecurityException from getDeviceId is also
            // caught. Both go to the catch block, which shows the generic toast.
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei_no = telephonyManager.getDeviceId();
            if (imei_no.isEmpty()) {
                System.out.println("********** SignUpScreen imei number not found");
                Toast.makeText(getApplicationContext(), getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
            } else {
                System.out.println("FCM_Key ===" + sharedPreferencesUtility.getString("FCM_key", ""));
                // Sign-up is not attempted until an FCM key has been stored under "FCM_key".
                if (sharedPreferencesUtility.getString("FCM_key", "").isEmpty()) {
                    System.out.println("********** SignUpScreen FCM_key not found");
                    Toast.makeText(getApplicationContext(), getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
                } else {
                    // Stored first and read back below for the imei_no parameter.
                    sharedPreferencesUtility.setString("imei_no", imei_no);
                    // Dismissed in onGotResponse, or in the catch block if building the request
                    // fails.
                    progressDialogue.onCreateDialog(this);
                    progressDialogue.show();
                    // Every value, including the empty referral code and social id, is passed
                    // through aesEnc_CBC before it is sent.
                    HashMap<String, String> input = new HashMap<String, String>();
                    input.put("first_name", EncryptDecrypt.aesEnc_CBC(firstName));
                    input.put("last_name", EncryptDecrypt.aesEnc_CBC(lastName));
                    input.put("email_id", EncryptDecrypt.aesEnc_CBC(email));
                    input.put("mob_no", EncryptDecrypt.aesEnc_CBC(mobileNo));
                    input.put("referred_by_code", EncryptDecrypt.aesEnc_CBC(""));
                    input.put("social_id", EncryptDecrypt.aesEnc_CBC(""));
                    // device_id carries the FCM key; the phone's device id goes in imei_no.
                    input.put("device_id", EncryptDecrypt.aesEnc_CBC(sharedPreferencesUtility.getString("FCM_key", "")));
                    input.put("sign_up_type", EncryptDecrypt.aesEnc_CBC(signUpType));
                    input.put("imei_no", EncryptDecrypt.aesEnc_CBC(sharedPreferencesUtility.getString("imei_no", "")));

                    System.out.println("I/P SignUp=" + new Gson().toJson(input));
                    // The client calls back onGotResponse with apiName "User/SignUp".
                    new APIClient(input, "User/SignUp", this, this);
                }

            }

        } catch (Exception ex) {
            // The null check matters because the exception may occur before the dialog was created
            // or shown.
            if (progressDialogue != null)
                progressDialogue.dismiss();
            System.out.println("********** SignUpScreen Exception imei number not found");
            Toast.makeText(getApplicationContext(), getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
        }


    }

    SharedPreferencesUtility sharedPreferencesUtility;
    /**
     * One timestamp shared by the button debounce and the settings-dialog debounce.
     */
    public long bLastClickTime = 0;
    ProgressDialogue progressDialogue;
    /**
     * Set from the form on each tap. The Google handler also sets firstName, lastName and email
     * directly.
     */
    String firstName, lastName, email, mobileNo;

    EditText firstNameField, lastNameField, emailField, mobileNoField;
    TelephonyManager telephonyManager;


    /**
     * Receives activity results for Facebook login and forwards them to the callback registered in
     * init.
     */
    CallbackManager facebookCallbackManager;

    private void handleSignInResult(GoogleSignInResult result) {
        progressDialogue.dismiss();
        if (result.isSuccess()) {
            // Signed in successfully, fill the form from the account.
            GoogleSignInAccount acct = result.getSignInAccount();
            // The display name is split on spaces. "Asha Rao" gives "Asha" and "Rao"; with "Asha K
            // Rao" the last name becomes "K" and the rest is dropped.
            String[] name = acct.getDisplayName().split(" ");
            firstName = name[0];
            lastName = name[1];
            signUpType = "3";
            email = acct.getEmail();
            firstNameField.setText(firstName);
            lastNameField.setText(lastName);
            emailField.setText(email);
            // A null key listener makes the field read-only, so social values cannot be edited.
            // The mobile field stays editable.
            firstNameField.setKeyListener(null);
            lastNameField.setKeyListener(null);
            emailField.setKeyListener(null);
            // Signs out right after copying the account details, so no Google session is kept by
            // this client.
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }
    }

    GoogleApiClient googleApiClient;

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RC_SIGN_IN is 7. Every other request code is handed to the Facebook callback manager.
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void init() {
        sharedPreferencesUtility = new SharedPreferencesUtility(this);
        progressDialogue = new ProgressDialogue();
        signInButton = findViewById(R.id.btn_sign_in);

        // requestEmail is needed for GoogleSignInAccount.getEmail to return the address used in
        // handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // Must exist before onActivityResult can forward Facebook results to it.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                System.out.println("FB Response=" + response.toString());
                                try {
                                    // Writes straight into the fields; onClick copies them into
                                    // firstName and lastName at the next tap.
                                    String[] name = object.getString("name").split(" ");
                                    firstNameField.setText(name[0]);
                                    lastNameField.setText(name[1]);
                                    signUpType = "2";
                                    // If no email is returned, getString throws after the names
                                    // and signUpType "2" are already set. The email field then
                                    // stays editable.
                                    emailField.setText(object.getString("email"));
                                    emailField.setKeyListener(null);
                                    firstNameField.setKeyListener(null);
                                    lastNameField.setKeyListener(null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        // Limits the Graph "me" response to these fields; only name and email are
                        // read.
                        parameters.putString("fields", "id,name,email,gender");
                        request.setParameters(parameters);
                        request.executeAsync();


                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        System.out.println("Facebook result" + exception.getMessage());
                    }
                });
        // Safe to attach before the EditText lookups below, since the fields are read only when
        // the button is tapped.
        signInButton.setOnClickListener(this);
        firstNameField = findViewById(R.id.edt_firstname);
        lastNameField = findViewById(R.id.edt_lastname);
        mobileNoField = findViewById(R.id.edt_mobileno);
        emailField = findViewById(R.id.edt_emailId);
    }


    public static boolean isValid(String emailField) {
        String expression = "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";
        Pattern pattern = Pattern.compile(expression);
        if (emailField == null) {
            return false;
        }
        return pattern.matcher(emailField).matches();
    }

    public static boolean isValidEmail(CharSequence target) {
        // Uses Android's built-in email pattern after null and empty checks.
        return !(target == null || TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidNameLength(String target) {
        // An empty name passes here; onClick rejects it earlier. "Al" (length 2) fails, and "Ali"
        // passes.
        return target.isEmpty() || target.length() >= 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized before init registers the Facebook login callback.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_sign_up_screen);
        utils = new Utils(this);
        // Permissions are requested as the screen opens; onClick asks again if any are still
        // missing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!utils.allPermissionsEnabled()) {
                utils.requestMultiplePermissions(this);
            }
        }
        // Runs after setContentView because init looks up views in that layout.
        init();
    }
}
