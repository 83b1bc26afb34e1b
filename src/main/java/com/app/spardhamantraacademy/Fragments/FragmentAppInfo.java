/*
 * Shows the app version and a link, then checks with the server whether an update is available. On
 * creation it reads the installed package info and the stored user id. If the device is online, it
 * sends a version-check request with each field passed through EncryptDecrypt.aesEnc_CBC. The
 * reply arrives in onGotResponse, which fills the version label and link text and, if an update is
 * reported, opens a mandatory or optional update dialog. Failure replies show error dialogs, and
 * two error codes send the user back to login. The link and both dialogs share one timestamp, so
 * any tap within a second of the previous accepted tap is ignored.
 */
package com.app.spardhamantraacademy.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentAppInfo extends Fragment implements CommunicationWorkerDelegate {

    ProgressDialogue progressDialogue;
    SharedPreferencesUtility preferences;
    Utils utils;
    /**
     * Stays null until init looks up this app's package; checkVersion and the success branch read
     * versionCode and versionName from it.
     */
    PackageInfo packageInfo = null;
    TextView versionText,appLinkText;
    ImageView logoImage;
    LinearLayout appInfoLayout;
    /**
     * Only playStoreUrl starts out as ""; userId and appLink are null until init and the success
     * reply set them.
     */
    String userId,appLink,playStoreUrl= "";
    /**
     * Shared debounce timestamp for the link and both dialog listeners, in
     * SystemClock.elapsedRealtime milliseconds.
     */
    public long bLastClickTime = 0;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_info, container, false);
        setHasOptionsMenu(false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_app_info));
    }

    private void init(View view) {
        preferences = new SharedPreferencesUtility(getContext());
        progressDialogue = new ProgressDialogue();
        utils = new Utils(getContext());
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        appLinkText = view.findViewById(R.id.txt_app_link);
        versionText = view.findViewById(R.id.txt_version_no);
        logoImage = view.findViewById(R.id.img_logo);
        appInfoLayout = view.findViewById(R.id.layout_app_info);
        // Falls back to "" when no user is stored; checkVersion then sends "0" as the registration
        // id.
        userId = preferences.getString("key_user_id","");

        if (Utils.isNetworkAvailable(getContext())) {
            checkVersion();
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
    }

    private void checkVersion() {
        progressDialogue.onCreateDialog(getActivity());
        progressDialogue.show();
        HashMap<String, String> map = new HashMap<>();
        // The integer version code gets ".0" appended before encryption; for example, version code
        // 12 is sent as "12.0".
        map.put("versionNo", EncryptDecrypt.aesEnc_CBC(packageInfo.versionCode + ".0"));
        map.put("deviceType", EncryptDecrypt.aesEnc_CBC("android"));
        map.put("ModelNo", EncryptDecrypt.aesEnc_CBC(Build.MODEL));
        // Build.VERSION.SDK is the device API level as a string, such as "28".
        map.put("APILevel", EncryptDecrypt.aesEnc_CBC(Build.VERSION.SDK));
        map.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId.isEmpty() ? "0" : userId));
        System.out.println("I/P checkVersion=" + new Gson().toJson(map));
        // The request goes to APIClient with this fragment as the delegate; onGotResponse
        // recognizes the reply by this same sub-URL string.
        new APIClient(map, "versioncheck/checkVersion", this, getActivity());
    }

    @Override
    public void onGotResponse(boolean isSuccessful, String subUrl, JSONObject object) {
        // Replies for any other sub-URL are ignored here.
        if (subUrl.equalsIgnoreCase("versioncheck/checkVersion")) {
            try {
                // Dismissed before any parsing, so the progress dialog closes even when a later
                // step throws.
                progressDialogue.dismiss();
                System.out.println("O/P " + subUrl + "=" + object);
                if (isSuccessful) {
                    // The status is compared ignoring case: "Success" fills the screen, "fail"
                    // shows the server's message, and any other value shows a generic error.
                    if (object.getString("Status").equalsIgnoreCase("Success")) {
                        // Only the first element of "data" is read; a missing key or empty array
                        // throws JSONException, which ends in the generic error below.
                        JSONObject obj = object.getJSONArray("data").getJSONObject(0);
                        appLink = obj.getString("appLink");
                        versionText.setText(getResources().getString(R.string.version)+" "+packageInfo.versionName);
                        appLinkText.setPaintFlags(appLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        appLinkText.setText(obj.getString("appText"));
                        String updateAvailable = obj.getString("UpdateAvailable");
                        String mandatoryNewUpdate = obj.getString("mandatory");
                        appLinkText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Debounce example: with an accepted tap at 5000 ms, a tap at 5600
                                // ms is dropped because 600 is under 1000, while one at 6100 ms is
                                // accepted.
                                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                                    return;
                                }
                                bLastClickTime = SystemClock.elapsedRealtime();
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                                NavigationDrawerActivity.navigationView.getMenu().getItem(11).setChecked(true);
                                startActivity(browserIntent);
                            }
                        });
                        // Stored before either dialog opens, because their Yes buttons open this
                        // address.
                        playStoreUrl = obj.getString("playstore_url");
                        // "mandatory" is only checked when "UpdateAvailable" is "Yes", and both
                        // compares ignore case; "Yes" with "yes" gives the mandatory dialog, and
                        // "Yes" with "No" gives the optional one.
                        if (updateAvailable.equalsIgnoreCase("Yes")) {
                            if (mandatoryNewUpdate.equalsIgnoreCase("YES")) {
                                String sMessage = getString(R.string.compulsary_update_available_msg);
                                showDialogMandatoryUpdate(sMessage);
                            } else {
                                String sMessage = getString(R.string.update_available_msg);
                                showDialogUpdateAvailable(sMessage);
                            }
                        }
                    } else if (object.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject obj = object.getJSONArray("data").getJSONObject(0);
                        // Either of these two error codes shows the server's result text and moves
                        // to login; any other code just shows the text.
                        if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(obj.getString("result"), getActivity());
                        } else if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(obj.getString("result"), getActivity());
                        } else {
                            utils.showErrorDialog(obj.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                // Any exception in the block, including missing JSON fields, ends in the generic
                // error dialog.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        }
    }

    /**
     * Non-cancelable dialog: Yes opens the store address, and No ends the whole process, so the
     * app cannot be used without updating.
     */
    public void showDialogMandatoryUpdate(String sMessage) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                        startActivity(browserIntent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // System.exit(0) stops the process immediately instead of finishing
                        // activities one by one.
                        System.exit(0);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(sMessage).setPositiveButton("Yes", dialogClickListener)
                .setCancelable(false)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Same layout and debounce as the mandatory dialog, except No only dismisses the dialog and
     * leaves the app running.
     */
    public void showDialogUpdateAvailable(String sMessage) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                        startActivity(browserIntent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(sMessage).setPositiveButton("Yes", dialogClickListener)
                .setCancelable(false)
                .setNegativeButton("No", dialogClickListener).show();
    }

}
