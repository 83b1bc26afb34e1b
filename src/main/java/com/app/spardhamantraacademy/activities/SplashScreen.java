/*
 * Runs the launch screen: it stops on a rooted-device popup, or sends the user on to the main
 * screen, NavigationDrawerActivity, after a delay. On a device that is not rooted it first asks
 * the server about app updates. The version-check reply comes back through onGotResponse. That
 * method stores server settings in SharedPreferencesUtility and then opens the main screen or
 * shows an update or error dialog. The isDeviceRooted, isWSCalled and isPopUpShowing flags are
 * shared by onCreate, onResume, the response handler and the dialogs. Together they decide
 * whether the delayed navigation in onResume may proceed.
 */
package com.app.spardhamantraacademy.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.RootDeviceDetector;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashScreen extends ScreenSecurity implements CommunicationWorkerDelegate {

    Utils utils;
    PackageInfo packageInfo;
    SharedPreferencesUtility preferences;
    /**
     * Read from preferences in init; an empty string means no stored user, and checkVersion then
     * sends "0" instead.
     */
    String userId;
    private final static int PERMISSION_ALL = 123;
    /**
     * Set once in onCreate when either root check passes; while true, onResume never schedules the
     * move to the main screen, so the user stays on the popup.
     */
    private boolean isDeviceRooted = false;
    /**
     * True from the moment checkVersion fires the request until onGotResponse handles it; the
     * delayed runnable in onResume skips navigation while a request is pending.
     */
    private boolean isWSCalled = false;
    /**
     * Set after each dialog is shown and cleared by its buttons; onResume schedules no navigation
     * while it is true.
     */
    private boolean isPopUpShowing = false;
    /**
     * Filled only from the version-check response, before either update dialog can be shown, so
     * the dialogs' store links depend on that response having arrived.
     */
    String playStoreUrl;
    /**
     * Holds the delayed move to the main screen; onPause drops it, so only the one that the last
     * resume scheduled can run, and none after the screen is left.
     */
    private final Handler handler = new Handler();

    // Time of the last handled click, used to ignore rapid repeated clicks
    public long bLastClickTime = 0;


    /*
    * Show the rooted popup
    * */
    private void ShowDialog() {

        // The dialog is not cancelable, so the Done button is the only way out. That button sends
        // the user to the launcher instead of into the app.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout_for_info);
        dialog.setCancelable(false);

        dialog.findViewById(R.id.txtDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: with a last click at 5000 ms, a click at 5600 ms gives 600 < 1000 and
                // is ignored, while one at 6100 ms is handled. The same field is shared by every
                // dialog on this screen.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();


                dialog.dismiss();
                // ACTION_MAIN with CATEGORY_HOME opens the device home screen; this activity is
                // not finished here.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
            }
        });
        //show the popup
        dialog.show();
    }

    /* Check the app version if any update is available*/
    private void checkVersion() {
        // versionCode 12 becomes "12.0" before encryption.
        String version = packageInfo.versionCode + ".0";
        HashMap<String, String> paramData = new HashMap<>();
        paramData.put("versionNo", EncryptDecrypt.aesEnc_CBC(version));
        paramData.put("deviceType", EncryptDecrypt.aesEnc_CBC("android"));
        // Every parameter value, including the constant device type, passes through
        // EncryptDecrypt.aesEnc_CBC before being sent.
        paramData.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId.isEmpty() ? "0" : userId));
        // Set before the request starts, so a delayed runnable from onResume that runs in the
        // meantime will not leave the screen.
        isWSCalled = true;
        // This activity is passed both as context and as delegate. onGotResponse matches the reply
        // by this same endpoint string, so the two must stay identical.
        new APIClient(paramData, "versioncheck/checkVersion", SplashScreen.this, SplashScreen.this);
    }

    /**
     * Initialize and setup all data
     */
    private void init() {
        utils = new Utils(this);
        preferences = new SharedPreferencesUtility(this);
        // Defaults to an empty string when no user id has been saved.
        userId = preferences.getString("key_user_id", "");
        try {
            // If the lookup fails, only a stack trace is printed and packageInfo stays null.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the given URL with any app that handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK starts it
     * in a new task.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reads the app's first signing signature. If the debug flag string equals "release", it
     * compares against the debug key resource; otherwise, if the release flag string equals
     * "release", it compares against the release key resource. Returns true only on a match; it
     * returns false when neither flag matches or the package lookup fails.
     */
    public boolean applicationTampered(final Context context) {
        final PackageManager packageManager = context.getPackageManager();

        try {
            final String packageName = context.getPackageName();
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first entry of the signatures array is compared.
            final String signature = packageInfo.signatures[0].toCharsString();

            // The debug flag is tested first, so if both flag strings read "release", the debug
            // key is the one compared.
            if ("release".equalsIgnoreCase(getString(R.string.debug))) {
                return signature.equals(getString(R.string.signature_key_deug));
            } else if ("release".equalsIgnoreCase(getString(R.string.release))) {
                return signature.equals(getString(R.string.signature_key_release));
            }

        } catch (PackageManager.NameNotFoundException x) {
            System.out.println("********** Exception applicationTampered");
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen2);

        // Initialise and setup all data first
        init();

        // Checking for whether device is rooted or not

        if (RootDeviceDetector.isRooted(SplashScreen.this) || RootDeviceDetector.hasRootTraces(SplashScreen.this)) {
            // Marking the device as rooted here, before onResume runs, is what keeps onResume from
            // scheduling navigation.
            isDeviceRooted = true;
            ShowDialog();
        } else {
            checkVersion();
        }
    }

    @Override
    public void onGotResponse(boolean success, String mURLFunction, JSONObject apiResponse) {
        // Replies for any other endpoint are ignored.
        if (mURLFunction.equalsIgnoreCase("versioncheck/checkVersion")) {
            try {
                String message;
                // Cleared before parsing, so even a failed or malformed reply lets a later delayed
                // runnable navigate.
                isWSCalled = false;
                if (success) {
                    if (apiResponse.getString("Status").equalsIgnoreCase("Success")) {
                        // Only the first element of the data array is read.
                        JSONObject jsonObj = apiResponse.getJSONArray("data").getJSONObject(0);
                        //fetching common details first
                        String update_available = jsonObj.getString("UpdateAvailable");
                        // All these keys are read before UpdateAvailable is checked. If any one is
                        // missing, a JSONException reaches the catch and a generic error popup is
                        // shown, even when no update is pending.
                        String sender_id = jsonObj.getString("sender_id");
                        String vph_video_base_url = jsonObj.getString("base_url");
                        String mandatory = jsonObj.getString("mandatory");
                        playStoreUrl = jsonObj.getString("playstore_url");
                        // Stored in preferences so that later screens can use the store URL,
                        // sender id and video base URL.
                        preferences.setString("key_playstore_url", playStoreUrl);
                        preferences.setString("key_sender_id", sender_id);
                        preferences.setString("key_video_base_url", vph_video_base_url);

                        // Both branches open the main screen and finish the splash screen, whether
                        // or not a user id is stored. An UpdateAvailable value other than "No" or
                        // "Yes" leads nowhere and leaves the splash screen open.
                        if (update_available.equalsIgnoreCase("No")) {
                            if (userId.isEmpty()) {
                                Intent homeIntent = new Intent(SplashScreen.this, NavigationDrawerActivity.class);
                                startActivity(homeIntent);
                                finish();
                            } else {
                                Intent homeIntent = new Intent(SplashScreen.this, NavigationDrawerActivity.class);
                                startActivity(homeIntent);
                                finish();
                            }
                        } else if (update_available.equalsIgnoreCase("Yes")) {
                            // Compared without regard to case, so "yes" or "Yes" also makes the
                            // update mandatory.
                            if (mandatory.equalsIgnoreCase("YES")) {
                                // Skips the dialog if the activity is already closing, since a
                                // dialog cannot be attached to a finishing window.
                                if (!isFinishing())
                                    showDialogMandatoryUpdate(getString(R.string.compulsary_update_available_msg));
                            } else {
                                if (!isFinishing())
                                    showDialogUpdateAvailable(getString(R.string.update_available_msg));
                            }
                        }
                    } else if (apiResponse.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject jsonObj = apiResponse.getJSONArray("data").getJSONObject(0);
                        // Codes 104 and 105 both show the server's result text in the
                        // move-to-login dialog; any other code shows the same text in a plain
                        // error popup.
                        if (apiResponse.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            message = jsonObj.getString("result");
                            showDialogMoveToLogin(message);
                        } else if (apiResponse.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            message = jsonObj.getString("result");
                            showDialogMoveToLogin(message);
                        } else {
                            message = jsonObj.getString("result");
                            showErrorMsgPopup(message);
                        }
                    } else {
                        // Any Status other than Success or fail is treated as a generic error.
                        message = getString(R.string.error_something_went);
                        showErrorMsgPopup(message);
                    }
                } else {
                    // success is false when the request itself failed, so no body is parsed.
                    message = getString(R.string.error_something_went);
                    showErrorMsgPopup(message);
                }
            } catch (Exception error) {
                // Catches JSON errors and any other exception from parsing, such as a missing key
                // or an empty data array.
                showErrorMsgPopup(getString(R.string.error_something_went));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume schedules one check three seconds later, unless the device is rooted or a
        // dialog is open; a pause drops it. The check leaves for the main screen only if the network is up, no
        // version request is pending, no dialog is open and the reply has not already left.
        if (!isDeviceRooted) {
            if (!isPopUpShowing) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (Utils.isNetworkAvailable(SplashScreen.this)) {
                            if (!isWSCalled && !isPopUpShowing && !isFinishing()) {
                                startActivity(new Intent(SplashScreen.this, NavigationDrawerActivity.class));
                                finish();
                            }
                        } else {
                            // With no network, a popup is shown instead of navigating. Its OK
                            // button only dismisses the popup.
                            showNoNetworkPopup();
                        }
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    //Show mandatory update popup
    public void showDialogMandatoryUpdate(String msg) {
        // Non-cancelable: Yes opens the store URL while keeping the splash screen, and No closes
        // the splash screen, so the user cannot continue into the app.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        isPopUpShowing = false;
                        // Uses the playStoreUrl stored from the version-check response.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                        startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        isPopUpShowing = false;
                        dialog.dismiss();
                        finish();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton("Yes", dialogClickListener)
                .setCancelable(false).setNegativeButton("No", dialogClickListener).show();
        // Set after show() so that onResume sees a dialog is open.
        isPopUpShowing = true;
    }

    /**
     * Show AlertDialog
     *
     * @param msg
     */
    public void showDialogMoveToLogin(String msg) {
        // Shown for error codes 104 and 105; OK opens the main screen through the application
        // context without finishing this screen.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        isPopUpShowing = false;
                        dialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), NavigationDrawerActivity.class));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
        isPopUpShowing = true;
    }

    /**
     * Show option select new update available
     *
     * @param msg
     */
    public void showDialogUpdateAvailable(String msg) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        isPopUpShowing = false;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                        startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        isPopUpShowing = false;
                        // Either branch opens the main screen and finishes the splash screen, so
                        // declining an optional update continues into the app.
                        if (userId != "") {
                            Intent i = new Intent(SplashScreen.this, NavigationDrawerActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(SplashScreen.this, NavigationDrawerActivity.class);
                            startActivity(i);
                            finish();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton("Yes", dialogClickListener)
                .setCancelable(false).setNegativeButton("No", dialogClickListener).show();
        // Marks the dialog as open so that onResume will not navigate behind it.
        isPopUpShowing = true;
    }

    /**
     * Show AlertDialog
     *
     * @param msg
     */
    public void showErrorMsgPopup(String msg) {
        // OK only dismisses the popup and clears the flag; nothing retries the request or moves
        // on.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        // Clearing the flag lets a later onResume schedule navigation again.
                        isPopUpShowing = false;
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
        isPopUpShowing = true;
    }

    /* Popup for No Network connection*/
    public void showNoNetworkPopup() {
        // Shown by the delayed runnable when the network check fails.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
        builder.setMessage(getString(R.string.error_network))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        isPopUpShowing = false;
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
        isPopUpShowing = true;
    }
}
