/*
 * Collects a six-digit one-time code typed into a single input, mirrors each typed character into
 * six display boxes, and sends the code to the server along one of two routes, chosen by whether
 * the screen was opened from login. A one-shot 30-second timer keeps the resend control disabled;
 * pressing resend restarts that timer and asks the server for a fresh code. Every request goes
 * through verifyOtp, which builds the endpoint's parameter map (most values passed through
 * EncryptDecrypt.aesEnc_CBC) and hands it to APIClient. The result comes back in onGotResponse,
 * keyed by the same endpoint string. On successful verification the user id, mobile number and
 * name are saved to preferences and the navigation drawer screen opens, while the running instance
 * is published through a static field between onCreate and onDestroy.
 */
package com.app.spardhamantraacademy.activities;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTPScreen extends ScreenSecurity implements View.OnClickListener,CommunicationWorkerDelegate {

    Utils utils;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static OTPScreen otpScreenRunningInstance;
    TextView otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6;
    TextView resendCounter;
    EditText otpInput;
    Button editButton, proceedButton;
    LinearLayout otpContainer;
    ProgressDialogue progressDialog;
    TextView otpView1, otpView2, otpView3, otpView4, otpView5, otpView6;
    /**
     * enteredOtp tracks the input text through the text watcher and is reset by the error dialog;
     * fromLogin holds the "key_from_login" extra, compared case-insensitively with "true" to
     * choose between login and registration endpoints.
     */
    String serverOtp = "", enteredOtp = "", fromLogin = "", userName, userId;
    TextView resendText;
    ImageView resendIcon;
    RelativeLayout resendLayout;
    String mobileNo, senderId;
    SharedPreferencesUtility prefs;
    /**
     * Shared debounce timestamp: onClick and the error dialog's OK button both ignore taps that
     * come within 1000 ms of the last accepted one.
     */
    public long bLastClickTime = 0;
    /** Enables the resend button again; cancelled when the screen goes. */
    Timer resendTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpscreen);
        otpScreenRunningInstance = this;
        init();
    }

    public static OTPScreen getInstance() {
        return otpScreenRunningInstance;
    }

    private void init() {
        editButton = findViewById(R.id.btn_edit);
        proceedButton = findViewById(R.id.btn_proceed);
        editButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        resendIcon = findViewById(R.id.img_resend);
        resendText = findViewById(R.id.txt_resend);
        otpDigit1 = findViewById(R.id.otp_1);
        otpDigit2 = findViewById(R.id.otp_2);
        otpDigit3 = findViewById(R.id.otp_3);
        otpDigit4 = findViewById(R.id.otp_4);
        otpDigit5 = findViewById(R.id.otp_5);
        otpDigit6 = findViewById(R.id.otp_6);
        progressDialog = new ProgressDialogue();
        otpView1 = findViewById(R.id.otp_view1);
        otpView2 = findViewById(R.id.otp_view2);
        otpView3 = findViewById(R.id.otp_view3);
        otpView4 = findViewById(R.id.otp_view4);
        otpView5 = findViewById(R.id.otp_view5);
        otpView6 = findViewById(R.id.otp_view6);
        otpContainer = findViewById(R.id.linearLayout);
        otpContainer.setOnClickListener(this);
        otpInput = findViewById(R.id.edtOtp);
        // The caller must supply these extras; fromLogin is dereferenced without a check further
        // down, so it must not be null.
        Bundle extras = getIntent().getExtras();
        utils = new Utils(this);
        fromLogin = extras.getString("key_from_login");
        userName = extras.getString("key_user_name");
        userId = extras.getString("key_user_id");
        setFocus();
        prefs = new SharedPreferencesUtility(this);
        // mobileNo is sent with resend requests and written back to preferences after a successful
        // verification.
        mobileNo = prefs.getString("key_mobile_no", "");
        senderId = prefs.getString("key_sender_id", "");
        resendLayout = findViewById(R.id.layout_resend);
        // Resend starts disabled and grey; the timer below enables it again after 30000 ms, that
        // is 30 seconds.
        resendLayout.setEnabled(false);
        resendText.setTextColor(getResources().getColor(R.color.colorGray));

        resendTimer = new Timer();
        TimerTask main = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own background thread, so the view changes are
                // posted to the UI thread.
                OTPScreen.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resendLayout.setEnabled(true);
                        resendText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        resendIcon.setBackgroundResource(R.drawable.icon_undo1);
                    }
                });
            }
        };
        resendTimer.schedule(main, 30000);
        resendLayout.setOnClickListener(this);
        otpInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            // Box i shows the character at index i-1 when the text is long enough, otherwise it is
            // cleared; for example "482" fills boxes 1 to 3 and clears 4 to 6. Text longer than
            // six characters matches no branch, so the boxes and enteredOtp keep their
            // six-character values.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    otpDigit1.setText("");
                    otpDigit2.setText("");
                    otpDigit3.setText("");
                    otpDigit4.setText("");
                    otpDigit5.setText("");
                    otpDigit6.setText("");
                    enteredOtp = s + "";
                }
                if (s.length() == 1) {
                    otpDigit1.setText(s.charAt(0) + "");
                    otpDigit2.setText("");
                    otpDigit3.setText("");
                    otpDigit4.setText("");
                    otpDigit5.setText("");
                    otpDigit6.setText("");
                    enteredOtp = s + "";
                }
                if (s.length() == 2) {
                    otpDigit1.setText(s.charAt(0) + "");
                    otpDigit2.setText(s.charAt(1) + "");
                    otpDigit3.setText("");
                    otpDigit4.setText("");
                    otpDigit5.setText("");
                    otpDigit6.setText("");
                    enteredOtp = s + "";
                }
                if (s.length() == 3) {
                    otpDigit1.setText(s.charAt(0) + "");
                    otpDigit2.setText(s.charAt(1) + "");
                    otpDigit3.setText(s.charAt(2) + "");
                    otpDigit4.setText("");
                    otpDigit5.setText("");
                    otpDigit6.setText("");
                    enteredOtp = s + "";
                }
                if (s.length() == 4) {
                    otpDigit1.setText(s.charAt(0) + "");
                    otpDigit2.setText(s.charAt(1) + "");
                    otpDigit3.setText(s.charAt(2) + "");
                    otpDigit4.setText(s.charAt(3) + "");
                    otpDigit5.setText("");
                    otpDigit6.setText("");
                    enteredOtp = s + "";
                }
                if (s.length() == 5) {
                    otpDigit1.setText(s.charAt(0) + "");
                    otpDigit2.setText(s.charAt(1) + "");
                    otpDigit3.setText(s.charAt(2) + "");
                    otpDigit4.setText(s.charAt(3) + "");
                    otpDigit5.setText(s.charAt(4) + "");
                    otpDigit6.setText("");
                    enteredOtp = s + "";
                }
                if (s.length() == 6) {
                    otpDigit1.setText(s.charAt(0) + "");
                    otpDigit2.setText(s.charAt(1) + "");
                    otpDigit3.setText(s.charAt(2) + "");
                    otpDigit4.setText(s.charAt(3) + "");
                    otpDigit5.setText(s.charAt(4) + "");
                    otpDigit6.setText(s.charAt(5) + "");
                    enteredOtp = s + "";
                }
            }
        });
        // The edit button, which only finishes this screen, is shown only when the screen was not
        // opened from login.
        if (fromLogin.equalsIgnoreCase("true")) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Focuses the input at once, then 200 ms later focuses it again and asks the input method
     * service to show the soft keyboard for it.
     */
    private void setFocus() {
        otpInput.requestFocus();
        otpInput.setCursorVisible(false);
        try {
            otpInput.postDelayed(new Runnable() {

                @Override
                public void run() {
                    otpInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(otpInput, 0);
                }
            }, 200);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the code in three cases: empty gives the empty-code error, more than five characters
     * (six at most, since the watcher never stores longer text) goes on to the network check and
     * verification, and 1 to 5 characters give the six-digit error; for example "12345" is
     * rejected.
     */
    private void proceedOTP() {
        if (enteredOtp.isEmpty()) {
            utils.showErrorDialog(getResources().getString(R.string.error_otp_empty));
        } else if (enteredOtp.length() > 5) {
            if (Utils.isNetworkAvailable(this)) {
                if (fromLogin.equalsIgnoreCase("true")) {
                    verifyOtp(enteredOtp, "Login/VerifyLoginOtp");
                } else {
                    verifyOtp(enteredOtp, "User/VerifyOtp");
                }
            } else {
                utils.showErrorDialog(getResources().getString(R.string.error_network));
            }
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_otp_six_digit));
        }
    }

    /**
     * Posts a welcome notification whose tap target depends on the "key_logout" preference: "1"
     * opens the login screen, and any other value opens the navigation drawer.
     */
    private void sendNotification() {
        try {
            Intent intent;
            if(prefs.getString("key_logout", "").equalsIgnoreCase("1")){
                 intent = new Intent(this, LoginScreen.class);
            }else{
                 intent = new Intent(this, NavigationDrawerActivity.class);
            }

            // The request code comes from the current time in milliseconds, cast to int, so
            // intents created at different moments get different request codes.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)
                    System.currentTimeMillis(), intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this)

                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.welcome_notification))
                    .setSmallIcon(R.drawable.notification1)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the epoch time in seconds modulo Integer.MAX_VALUE, so it
            // fits an int; two calls within the same second share an id, and the second replaces
            // the first.
            int random =
                    (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
            // On Android 8.0 and later a notification is shown only through a channel, so the
            // channel is created and the builder is tied to its id before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String NOTIFICATION_CHANNEL_ID = "123";
                NotificationChannel notificationChannel = new
                        NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "NOTIFICATION_CHANNEL_NAME", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(random, builder.build());
        } catch (Exception e) {
            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending enable task from touching this destroyed activity's views.
        resendTimer.cancel();
        otpScreenRunningInstance = null;
    }

    /**
     * Serves both verification and resend: the url picks the parameter keys, and a url not listed
     * here sends an empty map. The progress dialog shown here is dismissed in onGotResponse.
     */
    private void verifyOtp(String enteredOtp, String url) {

        progressDialog.onCreateDialog(OTPScreen.this);
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        if (url.equalsIgnoreCase("User/VerifyOtp")) {
            map.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            map.put("verification_code", EncryptDecrypt.aesEnc_CBC(enteredOtp));
            map.put("Optional", "1");
            map.put("deviceType", EncryptDecrypt.aesEnc_CBC("android"));
        } else if (url.equalsIgnoreCase("Login/VerifyLoginOtp")) {
            map.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
            map.put("verification_code", EncryptDecrypt.aesEnc_CBC(enteredOtp));
            map.put("Optional", "1");
            map.put("deviceType", EncryptDecrypt.aesEnc_CBC("android"));
        } else if (url.equalsIgnoreCase("User/ResendVerficationPin")) {
            map.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            map.put("mob_no", EncryptDecrypt.aesEnc_CBC(mobileNo));
        } else if (url.equalsIgnoreCase("Login/ResendLoginVerficationPin")) {
            map.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
            map.put("mobile_no", EncryptDecrypt.aesEnc_CBC(mobileNo));
        }

        System.out.println("I/P " + url + "=" + new Gson().toJson(map));
        // This activity is passed as both context and delegate, and the reply arrives in
        // onGotResponse with url as urlID.
        new APIClient(map, url, this, this);
    }


    @Override
    public void onClick(View v) {
        // Drops any click that comes within one second of the last accepted click or error-dialog
        // tap.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.btn_proceed:
                proceedOTP();
                break;
            case R.id.btn_edit:
                finish();
                break;
            // Resend disables and greys the control again and restarts the 30-second wait; a
            // cancelled Timer cannot schedule new tasks, so a fresh one replaces it.
            case R.id.layout_resend:
                if (Utils.isNetworkAvailable(this)) {
                    resendLayout.setEnabled(false);
                    resendText.setTextColor(getResources().getColor(R.color.colorGray));
                    resendIcon.setBackgroundResource(R.drawable.icon_undo_gray1);
                    resendTimer.cancel();
                    resendTimer = new Timer();
                    TimerTask main = new TimerTask() {
                        @Override
                        public void run() {
                            OTPScreen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resendLayout.setEnabled(true);
                                    resendText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                                    resendIcon.setBackgroundResource(R.drawable.icon_undo1);
                                }
                            });
                        }
                    };
                    resendTimer.schedule(main, 30000);
                    // The resend endpoint follows the same login or registration split as
                    // verification.
                    if (fromLogin.equalsIgnoreCase("true")) {
                        verifyOtp(enteredOtp, "Login/ResendLoginVerficationPin");
                    } else {
                        verifyOtp(enteredOtp, "User/ResendVerficationPin");
                    }


                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_network));
                }

                break;
            // Tapping the digit row asks for the soft keyboard again after a 200 ms delay.
            case R.id.linearLayout:
                otpInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(otpInput, 0);
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on urlID. For either result, "Success" must match exactly while "fail" is matched
     * ignoring case, and a failure reads its message from data[0].result. The other-device and
     * deactivated-user error codes show a dialog leading to login, and any other code uses this
     * screen's showErrorDialog, which clears the entry. A missing key throws a JSONException,
     * which ends in the generic error dialog.
     */
    @Override
    public void onGotResponse(boolean success, String urlID, JSONObject response) {
        if (urlID.equalsIgnoreCase("User/VerifyOtp") || urlID.equalsIgnoreCase("Login/VerifyLoginOtp")) {
            try {
                System.out.println("O/P " + urlID + " =" + response);
                progressDialog.dismiss();
                if (success) {
                    if (response.getString("Status").equals("Success")) {
                        prefs.setString("key_user_id", userId);
                        prefs.setString("key_mobile_no", mobileNo);
                        prefs.setString("key_user_name", userName);
                        // The welcome notification is sent only on the registration route, not
                        // after login verification.
                        if (!fromLogin.equalsIgnoreCase("true")) {
                            sendNotification();
                        }
                        Intent intent = new Intent(OTPScreen.this, NavigationDrawerActivity.class);
                        startActivity(intent);
                        // Finishing keeps the back button from returning to this screen after
                        // verification.
                        finish();
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        JSONObject jsonData = dataArray.getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonData.getString("result"), this);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonData.getString("result"), this);
                        } else {
                            showErrorDialog(jsonData.getString("result"));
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
        } else if (urlID.equalsIgnoreCase("User/ResendVerficationPin") || urlID.equalsIgnoreCase("Login/ResendLoginVerficationPin")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + urlID + " =" + response);

                if (success) {
                    if (response.getString("Status").equals("Success")) {

                        JSONArray dataArray = response.getJSONArray("data");
                        JSONObject jsonData = dataArray.getJSONObject(0);
                        // Shows the server's Message, then refocuses the input and reopens the
                        // keyboard for the new code.
                        Toast.makeText(getApplicationContext(), response.getString("Message"), Toast.LENGTH_SHORT).show();
                        setFocus();
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        JSONObject jsonData = dataArray.getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonData.getString("result"), this);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonData.getString("result"), this);
                        } else {
                            showErrorDialog(jsonData.getString("result"));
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

    /**
     * Shows a non-cancellable dialog whose OK button resets all entry state so the user can type
     * the code again.
     */
    public void showErrorDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Uses the same debounce as onClick; an OK tap within a second of
                                // the last accepted click is ignored, and the dialog stays open.
                                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                                    return;
                                }
                                bLastClickTime = SystemClock.elapsedRealtime();
                                otpDigit1.setText("");
                                otpDigit2.setText("");
                                otpDigit3.setText("");
                                otpDigit4.setText("");
                                otpDigit5.setText("");
                                otpDigit6.setText("");
                                enteredOtp = "";
                                serverOtp="";
                                // Clearing the input also fires the text watcher with length 0,
                                // which clears the boxes and enteredOtp once more.
                                otpInput.setText("");
                                setFocus();
                                dialog.dismiss();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(otpInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
