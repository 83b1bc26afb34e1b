/*
 * Hosts the app's main screen: a navigation drawer whose entries either put a fragment in the
 * content frame, adding it to the back stack, or start a separate activity. Startup reads the
 * stored user id and either sends the user to login or loads a first fragment. That fragment is
 * home, or the subscribe fragment when the launching intent's notification extra is "1"; other
 * extra values load no fragment. The static isHome flag is set by drawer selection and by the
 * back-stack listener. It drives the double-back exit rule and whether the notification action
 * appears in the options menu. Logout goes through a confirmation dialog, an API request and
 * onGotResponse, which clears the stored session before returning to login.
 */
package com.app.spardhamantraacademy.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Fragments.FragmentAboutUs;
import com.app.spardhamantraacademy.Fragments.FragmentAppInfo;
import com.app.spardhamantraacademy.Fragments.FragmentAskQuery;
import com.app.spardhamantraacademy.Fragments.FragmentFAQ;
import com.app.spardhamantraacademy.Fragments.FragmentHome;
import com.app.spardhamantraacademy.Fragments.FragmentMyHistory;
import com.app.spardhamantraacademy.Fragments.FragmentMyList;
import com.app.spardhamantraacademy.Fragments.FragmentMytransactions;
import com.app.spardhamantraacademy.Fragments.FragmentReferFriend;
import com.app.spardhamantraacademy.Fragments.FragmentSubscribeNow;
import com.app.spardhamantraacademy.Fragments.FragmentTermsAndCondition;
import com.app.spardhamantraacademy.Fragments.FragmentTests;
import com.app.spardhamantraacademy.Model.Course;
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
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NavigationDrawerActivity extends ScreenSecurity
        implements NavigationView.OnNavigationItemSelectedListener
        ,CommunicationWorkerDelegate {
    /**
     * Value of the key_notification extra; init acts on it only when it equals "1", ignoring case.
     */
    String notificationValue;
    Utils utils;
    ProgressDialogue progressDialogue;
    TextView userNameView;
    /**
     * Static, so it is shared by every instance of this activity; init and hideItem both assign it
     * from the layout, and the back-stack listener uses it to check drawer entries by position.
     */
    public static NavigationView navigationView;
    DrawerLayout drawerLayout;
    SharedPreferencesUtility sharedPreferencesUtility;
    FragmentTransaction fragmentTransaction;
    /**
     * Static and starting true; true means the home fragment is showing, which enables the
     * double-back exit in onBackPressed and shows the notification action in onCreateOptionsMenu.
     */
    public static boolean isHome = true;
    /**
     * Fragment picked by init or by the latest drawer selection; null means nothing is committed.
     */
    Fragment currentFragment = null;
    ArrayList<Course> courses;
    LinearLayout profileLayout;
    ImageView searchImage;
    /**
     * Set by the first back press on home and cleared by a delayed runnable after delay ms; a
     * second press while it is still true leaves the app.
     */
    boolean backPressedOnce = false;
    RelativeLayout mainLayout;
    String userId, userName;
    Bundle intentExtras;
    int selectedItemId;
    /**
     * Shared debounce timestamp for the dialog, profile and logout buttons: a click less than 1000
     * ms after the last accepted one is ignored. Example: accepted at 5000 ms elapsed, a tap at
     * 5600 gives 600 < 1000 and returns early, while a tap at 6100 gives 1100 and runs.
     */
    public long bLastClickTime = 0;
    /**
     * Window in milliseconds for the second back press that exits from home.
     */
    private static final long delay = 2000L;

    // Shown on rooted devices; dismissing it sends the user to the home screen
    private void ShowDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout_for_info);
        // Not cancelable, so back or an outside touch cannot close it; only the done text
        // dismisses it.
        dialog.setCancelable(false);
        TextView done = dialog.findViewById(R.id.txtDone);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                dialog.dismiss();
                // The home intent brings the launcher to the front instead of finishing this
                // activity; onResume runs the root check again when the user comes back, so the
                // dialog can reappear.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
        dialog.show();
    }

    /**
     * Hides the tests entry in the drawer; onCreate calls it after init, so it runs whichever path
     * init took.
     */
    private void hideItem()
    {
        navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_test).setVisible(false);
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the support action bar, which the getSupportActionBar calls in the
        // selection and back-stack code rely on.
        setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.navigation_drawer);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer layout; syncState below sets
        // its icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {

            }

            // Each time the drawer opens, the keyboard is hidden and the header name is reloaded
            // from preferences, falling back to an empty string when none is stored.
            public void onDrawerOpened(View drawerView) {
                Utils.hideKeyboard(NavigationDrawerActivity.this);
                userName = sharedPreferencesUtility.getString("key_user_name", "");
                userNameView.setText(userName);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mainLayout = findViewById(R.id.main);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header view 0 holds the user name text and the profile layout that are looked up below.
        View hView = navigationView.getHeaderView(0);
        // Item 0 is the home entry and is checked first; the notification path below also checks
        // item 1.
        navigationView.getMenu().getItem(0).setChecked(true);

        progressDialogue = new ProgressDialogue();
        courses = new ArrayList<>();
        userNameView = hView.findViewById(R.id.tv_user_name);
        profileLayout = hView.findViewById(R.id.layout_profile);
        searchImage = findViewById(R.id.img_search);
        utils = new Utils(this);

        // Works only because onCreate builds sharedPreferencesUtility before calling init; an
        // empty string means no user is stored.
        userId = sharedPreferencesUtility.getString("key_user_id", "");

        intentExtras = getIntent().getExtras();

        // With no stored user id the login screen is started in place of this activity, which
        // loads no fragment.
        if (userId.isEmpty()) {
            startActivity(new Intent(this, LoginScreen.class));
            finish();
        } else {
            // Plain launch with no extras: the home fragment is loaded, and the profile click
            // handler and the topic subscription are set; they are set only on this path.
            if (intentExtras == null) {
                currentFragment = new FragmentHome();
                isHome = true;

                if (currentFragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The first fragment also goes on the back stack, so a count of 1 in
                    // onBackPressed means only this first screen is present.
                    transaction.replace(R.id.content_frame, currentFragment).addToBackStack("my_fragment");
                    transaction.commit();
                }

                profileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        startActivity(new Intent(NavigationDrawerActivity.this, ProfileActivity.class));
                    }
                });

                // Subscribes this device to the messaging topic named "all".
                FirebaseMessaging.getInstance().subscribeToTopic("all");
            } else {
                // With extras present, the key_notification value picks the screen, and any value
                // other than "1" leaves the content frame empty.
                notificationValue = intentExtras.getString("key_notification");

                if (notificationValue.equalsIgnoreCase("1")) {
                    if (userId.isEmpty()) {
                        startActivity(new Intent(this, LoginScreen.class));
                        finish();
                    } else {
                        currentFragment = new FragmentSubscribeNow();
                        if (currentFragment != null) {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.content_frame, currentFragment).addToBackStack("my_fragment");
                            // Item 1 is checked to match the subscribe fragment, the same index
                            // the back-stack listener uses for it.
                            navigationView.getMenu().getItem(1).setChecked(true);
                            transaction.commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the logout request only when a network is available; otherwise it shows a toast and
     * the stored session stays as it is.
     */
    private void logoutUser() {
        if (Utils.isNetworkAvailable(NavigationDrawerActivity.this)) {
            // The progress dialog stays up until onGotResponse receives the reply for this
            // request.
            progressDialogue.onCreateDialog(NavigationDrawerActivity.this);
            progressDialogue.show();
            Map<String, String> params = new HashMap<>();
            // The user id and the stored imei_no value are both encrypted with
            // EncryptDecrypt.aesEnc_CBC before sending; imei_no falls back to an empty string.
            params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            params.put("imei_no", EncryptDecrypt.aesEnc_CBC(sharedPreferencesUtility.getString("imei_no","")));
            // The JSON string is only printed, while APIClient receives the params map itself.
            String json = new Gson().toJson(params);
            System.out.println("I/P LogOutFromPanel ="+json);
            // This activity is passed as the delegate, and onGotResponse matches the reply on this
            // same path string.
            new APIClient(params, "User/LogOutFromPanel", this, NavigationDrawerActivity.this);
        } else {
            Toast.makeText(NavigationDrawerActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Yes runs logoutUser after the debounce check, and No only dismisses and stores key_logout as
     * "1"; because the dialog is not cancelable, one of these buttons must be used.
     */
    private void showConfirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.navigation_logout));
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.logout_confimration_title))
                .setCancelable(false)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        dialog.dismiss();
                        logoutUser();
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        dialog.dismiss();
                        sharedPreferencesUtility.setString("key_logout", "1");
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks the fragment manager what is in content_frame instead of reading the currentFragment
     * field, so after a pop it returns the restored entry.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the fragment currently shown in content_frame.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        f.onActivityResult(requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBackPressed() {
        // A new handler and runnable are made on each call; the runnable clears backPressedOnce
        // once it has been posted for delay ms.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        };

        // The branches run in this order: an open drawer is closed first; on home the double-press
        // rule applies; otherwise one entry is popped if more than one exists; otherwise the title
        // and checked item are reset to home.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isHome) {
            // A second press inside the window brings the launcher to the front, and the activity
            // stays in its task.
            if (backPressedOnce) {
                handler.removeCallbacks(runnable);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                // First press: the flag is set, a snackbar is shown and the reset is scheduled.
                // Example: after a first press at time t, a second press before t+2000 ms exits;
                // after t+2000 ms the flag is false again and the snackbar shows again.
                backPressedOnce = true;
                final Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.exit_confimration_title), Snackbar.LENGTH_LONG).setAction("Action", null);
                snackbar.show();
                handler.postDelayed(runnable, delay);
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
            // After the pop, the fragment now shown decides title, isHome, the options menu and
            // which drawer entry is checked; the listener then removes itself, so each back adds
            // one that runs once. The indices 1 to 5 and 9 to 14 must follow the order of items in
            // the menu resource.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // The listener is removed first, so later back-stack changes, including
                    // commits from drawer selections, do not run it again.
                    getSupportFragmentManager().removeOnBackStackChangedListener(this);
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment instanceof FragmentSubscribeNow) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_subscribtions);
                        MenuItem menuItem = navigationView.getMenu().getItem(1);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentMytransactions) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_my_transactions);
                        MenuItem menuItem = navigationView.getMenu().getItem(2);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentMyHistory) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_my_history);
                        MenuItem menuItem = navigationView.getMenu().getItem(3);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentMyList) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_my_list);
                        MenuItem menuItem = navigationView.getMenu().getItem(4);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentTests) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_test);
                        MenuItem menuItem = navigationView.getMenu().getItem(5);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentReferFriend) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_refer_a_friend);
                        MenuItem menuItem = navigationView.getMenu().getItem(9);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentAskQuery) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_ask_query);
                        MenuItem menuItem = navigationView.getMenu().getItem(10);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentAboutUs) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_about_us);
                        MenuItem menuItem = navigationView.getMenu().getItem(11);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentFAQ) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_faqs);
                        MenuItem menuItem = navigationView.getMenu().getItem(12);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentTermsAndCondition) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_terms);
                        MenuItem menuItem = navigationView.getMenu().getItem(13);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentAppInfo) {
                        isHome = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.navigation_app_info1);
                        MenuItem menuItem = navigationView.getMenu().getItem(14);
                        menuItem.setChecked(true);
                    } else if (currentFragment instanceof FragmentHome) {
                        isHome = true;
                        invalidateOptionsMenu();
                        getSupportActionBar().setTitle(R.string.app_name);
                        MenuItem menuItem = navigationView.getMenu().getItem(0);
                        menuItem.setChecked(true);
                    }
                }
            });
        } else {
            // Reached when the drawer is closed, isHome is false and at most one entry remains, as
            // after a notification launch that showed only the subscribe fragment. The title and
            // checked item go back to home, but nothing is popped and isHome stays false.
            getSupportActionBar().setTitle(R.string.app_name);
            MenuItem menuItem = navigationView.getMenu().getItem(0);
            menuItem.setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // sharedPreferencesUtility is built before init because init reads the user id from it and
        // the drawer listener reads the user name from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        sharedPreferencesUtility = new SharedPreferencesUtility(this);
        init();
        // Runs after init, which sets the content view's drawer up first; both assign
        // navigationView from the same layout.
        hideItem();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_drawer, menu);

        MenuItem notificationItem = menu.findItem(R.id.action_notification);
        if (isHome) {
            notificationItem.setVisible(true);
        } else {
            notificationItem.setVisible(false);
        }

        return true;
    }
 @Override
    public void onGotResponse(boolean isSuccessful, String responseType, JSONObject jsonObject) {

      if (responseType.equalsIgnoreCase("User/LogOutFromPanel")) {
            try {
                // Dismissed before any status check, so the progress dialog closes on success,
                // failure and parse errors alike.
                progressDialogue.dismiss();
                System.out.println("O/P "+responseType+" ="+jsonObject);
                if (isSuccessful) {
                    // On success the stored user id and name are removed, is_FCM_key_updated
                    // becomes "false" and key_logout "0". Login is then started with NEW_TASK and
                    // CLEAR_TASK, which clears this task's back stack. A missing or empty data
                    // array throws before any of this, and the catch shows the generic error.
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        JSONObject objectData = jsonObject.getJSONArray("data").getJSONObject(0);
                        sharedPreferencesUtility.removeString("key_user_id");
                        sharedPreferencesUtility.removeString("key_user_name");
                        sharedPreferencesUtility.setString("is_FCM_key_updated", "false");
                        sharedPreferencesUtility.setString("key_logout", "0");
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this, LoginScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    } else if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        sharedPreferencesUtility.setString("key_logout", "1");
                        JSONObject objectData = jsonObject.getJSONArray("data").getJSONObject(0);
                        if (jsonObject.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(objectData.getString("result"),NavigationDrawerActivity.this);
                        } else if (jsonObject.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(objectData.getString("result"),NavigationDrawerActivity.this);
                        } else {
                            utils.showErrorDialog(objectData.getString("result"));
                        }
                    } else {
                        // Any other status text, like an unsuccessful call, shows the generic
                        // error message.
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
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        selectedItemId = item.getItemId();
        // An entry already checked builds no fragment, so nothing is committed for it.
        currentFragment = null;

        if (selectedItemId == R.id.nav_home) {
            isHome = true;
            getSupportActionBar().setTitle(R.string.app_name);
            invalidateOptionsMenu();
            // A new fragment is built only when the entry is not already checked, so choosing the
            // current screen again commits nothing.
            if (!navigationView.getMenu().findItem(R.id.nav_home).isChecked()) {
                currentFragment = new FragmentHome();
            }
        } else if (selectedItemId == R.id.nav_subscribe_now) {
            invalidateOptionsMenu();
            // Subscribe opens the course list activity, unlike the notification path, which shows
            // the subscribe fragment.
            startActivity(new Intent(getApplicationContext(), ActivityCoursesList.class));
            return false;
        } else if (selectedItemId == R.id.nav_my_transactions) {
            getSupportActionBar().setTitle(R.string.navigation_my_transactions);
            isHome = false;
            invalidateOptionsMenu();
            if (!navigationView.getMenu().findItem(R.id.nav_my_transactions).isChecked()) {
                currentFragment = new FragmentMytransactions();
            }
        } else if (selectedItemId == R.id.nav_my_history) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_my_history);
            if (!navigationView.getMenu().findItem(R.id.nav_my_history).isChecked()) {
                currentFragment = new FragmentMyHistory();
            }
        } else if (selectedItemId == R.id.nav_my_list) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_my_list);
            if (!navigationView.getMenu().findItem(R.id.nav_my_list).isChecked()) {
                currentFragment = new FragmentMyList();
            }
        } else if (selectedItemId == R.id.nav_test) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_test);
            if (!navigationView.getMenu().findItem(R.id.nav_test).isChecked()) {
                currentFragment = new FragmentTests();
            }
        } else if (selectedItemId == R.id.nav_exam) {
            invalidateOptionsMenu();
            startActivity(new Intent(getApplicationContext(), ExamsActivity.class));
            return false;
        } else if (selectedItemId == R.id.nav_my_download) {
            invalidateOptionsMenu();
            // Downloads, latest news and current affairs all open ActivityMiscellaneous and differ
            // only in CalledFrom; course_id "0", Paymenttype "free" and global_content are the
            // same for all three.
            startActivity(new Intent(getApplicationContext(), ActivityMiscellaneous.class).putExtra("CalledFrom", "downloads").putExtra("course_id","0").putExtra("Paymenttype","free").putExtra("global_content","global_content"));
            return false;
        } else if (selectedItemId == R.id.nav_latest_news) {
            invalidateOptionsMenu();
            startActivity(new Intent(getApplicationContext(), ActivityMiscellaneous.class).putExtra("CalledFrom", "latest_news").putExtra("course_id","0").putExtra("Paymenttype","free").putExtra("global_content","global_content"));
            return false;
        }
        else if (selectedItemId == R.id.nav_current_affairs) {
            invalidateOptionsMenu();
            startActivity(new Intent(getApplicationContext(), ActivityMiscellaneous.class).putExtra("CalledFrom", "current_affairs").putExtra("course_id","0").putExtra("Paymenttype","free").putExtra("global_content","global_content"));
            return false;
        } else if (selectedItemId == R.id.nav_refer_a_friend) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_refer_a_friend);
            if (!navigationView.getMenu().findItem(R.id.nav_refer_a_friend).isChecked()) {
                currentFragment = new FragmentReferFriend();
            }
        } else if (selectedItemId == R.id.nav_about_us) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_about_us);
            if (!navigationView.getMenu().findItem(R.id.nav_about_us).isChecked()) {
                currentFragment = new FragmentAboutUs();
            }
        } else if (selectedItemId == R.id.nav_faq) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_faqs);
            if (!navigationView.getMenu().findItem(R.id.nav_faq).isChecked()) {
                currentFragment = new FragmentFAQ();
            }
        } else if (selectedItemId == R.id.nav_ask_query) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_ask_query);
            if (!navigationView.getMenu().findItem(R.id.nav_ask_query).isChecked()) {
                currentFragment = new FragmentAskQuery();
            }
        } else if (selectedItemId == R.id.nav_terms_and_condion) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_terms);
            if (!navigationView.getMenu().findItem(R.id.nav_terms_and_condion).isChecked()) {
                currentFragment = new FragmentTermsAndCondition();
            }
        } else if (selectedItemId == R.id.nav_app_info) {
            isHome = false;
            invalidateOptionsMenu();
            getSupportActionBar().setTitle(R.string.navigation_app_info1);
            if (!navigationView.getMenu().findItem(R.id.nav_app_info).isChecked()) {
                currentFragment = new FragmentAppInfo();
            }
        } else if (selectedItemId == R.id.nav_logout) {
            // Logout only opens the confirmation dialog; its Yes button sends the request.
            showConfirmationDialog();
            currentFragment = null;
            return false;
        }

        // Every new fragment is added to the back stack under the same name, so onBackPressed can
        // pop back through the screens in the order they were opened.
        if (currentFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, currentFragment).addToBackStack("my_fragment");
            fragmentTransaction.commit();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The notification action, shown only on home, opens NotificationActivity; any other item
        // goes to the default handling.
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            startActivity(new Intent(NavigationDrawerActivity.this, NotificationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the dialog is shown again each time the user returns while
        // the device is still detected as rooted.
        if (RootDeviceDetector.isRooted(this) || RootDeviceDetector.hasRootTraces(this)) {
            ShowDialog();
        }
        // Reloads the header name, so a name stored while another screen was on top shows here.
        userName = sharedPreferencesUtility.getString("key_user_name", "");
        userNameView.setText(userName);
    }
}
