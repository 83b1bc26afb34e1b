/*
 * Collects helpers the screens share. Two modal OK dialogs are built on the constructor's context,
 * and one of them also clears the stored user id and name and restarts at the login screen. Static
 * helpers cover network state, toasts, the stored device id and hiding the keyboard.
 * allPermissionsEnabled and requestMultiplePermissions both go through missingPermissions, so a
 * request asks only for the permissions not yet granted, and the result comes back under
 * PERMISSION_REQUEST_CODE.
 */
package com.app.spardhamantraacademy.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.spardhamantraacademy.activities.LoginScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs, toasts, network and permission checks shared by the screens; the dialogs are shown on
 * the context given to the constructor.
 */
public class Utils {

    /**
     * The request code that LoginScreen and SignUpScreen check in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 105;
    /**
     * The three runtime permissions that are checked and requested; they are requested in this
     * order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Used both to show the dialogs and for the permission checks, so it needs to be an Activity
     * for the dialogs to appear.
     */
    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public void showErrorDialog(String msg) {
        // Because the dialog is not cancelable, back or an outside tap cannot close it; only OK
        // does.
        new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * For a user logged in on another device (104) or deactivated (105): OK ends the session as
     * logout does and opens the login screen as a new task.
     */
    public void showErrorDialogMoveToLogin(String msg, final Context mContext) {
        // The dialog is shown on the constructor's context, while the session is cleared and login
        // is started with mContext.
        new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        SharedPreferencesUtility preferences = new SharedPreferencesUtility(mContext);
                        // Only the user id and name are removed, so other stored keys, such as
                        // imei_no, stay.
                        preferences.removeString("key_user_id");
                        preferences.removeString("key_user_name");
                        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so
                        // back from login cannot return to the screen that raised the error.
                        mContext.startActivity(new Intent(mContext, LoginScreen.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline. A network that exists but is not yet
        // connected also returns false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean allPermissionsEnabled() {
        return missingPermissions().isEmpty();
    }

    public void requestMultiplePermissions(Activity activity) {
        // Asks only for the permissions that missingPermissions finds ungranted at the moment of
        // the call.
        List<String> missing = missingPermissions();
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // A permission counts as missing unless it is granted, so ones the user denied are
            // asked for again.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * The device id that login and sign-up stored, the one every request sends as imei_no.
     */
    public static String getIMEI(Context context) {
        // Returns an empty string if login or sign-up has not stored the id.
        return new SharedPreferencesUtility(context).getString("imei_no", "");
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
