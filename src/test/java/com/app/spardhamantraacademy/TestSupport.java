package com.app.spardhamantraacademy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.spardhamantraacademy.activities.LoginScreen;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.OTPScreen;
import com.app.spardhamantraacademy.activities.SplashScreen;
import com.app.spardhamantraacademy.notifications.MyFirebaseInstanceIDService;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.PhoneVm;
import standin.PortalApi;
import standin.PortalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's part (device id, permissions, Firebase's token service) and waiting for replies. */
public final class TestSupport {
    public static final String DEVICE_ID = "356938035643809";

    private TestSupport() {
    }

    /** A fresh phone with the app installed, and the portal stand-in back to its data file. */
    public static Application phone() throws Exception {
        PhoneVm.repliesOnMainLooper();
        PortalServer.start();
        PortalServer.api.reset();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        return application;
    }

    /** Runs the main looper, as replies arrive on it, until the condition holds or 10 s pass. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The next activity the given one starts, once it has started one. */
    public static Intent nextStarted(final Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap, a moment after the last one (the screens ignore a tap within a second of another). */
    public static void click(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(view.performClick());
    }

    /** The message of the newest message dialog, once one shows. */
    public static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** An account made beforehand, as the stand-in keeps it; returns its user id. */
    public static String account(String firstName, String lastName, String mobile) {
        Map<String, String> request = new HashMap<>();
        request.put("first_name", firstName);
        request.put("last_name", lastName);
        request.put("email_id", firstName.toLowerCase() + "@mail.example");
        request.put("mob_no", mobile);
        request.put("imei_no", "other-device");
        JsonObject user = PortalServer.api.call("User/SignUp", request).getAsJsonArray("data").get(0).getAsJsonObject();
        request.clear();
        request.put("reg_id", user.get("userId").getAsString());
        request.put("verification_code", sms(mobile));
        PortalServer.api.call("User/VerifyOtp", request);
        return user.get("userId").getAsString();
    }

    /** The code the portal last sent to the mobile number by SMS (its replies never carry one). */
    public static String sms(String mobile) {
        for (PortalApi.User user : PortalServer.api.users.values()) {
            if (user.mobile.equals(mobile)) {
                return user.otp;
            }
        }
        return null;
    }

    /** A user who has logged in on this phone; returns the user id. */
    public static String loggedIn() {
        String userId = account("Ravi", "Kumar", "9876543210");
        logIn("9876543210");
        return userId;
    }

    /** Payment the gateway stand-in never gives: a paid order for the course (tests alone do this). */
    public static void paid(String userId, String courseId) {
        PortalApi.Order order = new PortalApi.Order();
        order.id = "T" + courseId;
        order.courseId = courseId;
        order.status = "Success";
        order.start = LocalDate.now();
        order.expiry = LocalDate.now().plusMonths(6);
        PortalServer.api.users.get(userId).orders.add(order);
    }

    /** The row view at a position of a list, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The main screen, after logging in through the login and code screens. */
    public static NavigationDrawerActivity mainScreen(String mobile) {
        return Robolectric.buildActivity(NavigationDrawerActivity.class, logIn(mobile)).setup().get();
    }

    /**
     * Launches the app, whose version check stores the portal's settings, and logs in through the
     * login and code screens; returns the intent of the screen that follows.
     */
    public static Intent logIn(String mobile) {
        nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile_no)).setText(mobile);
        click(login.findViewById(R.id.btn_login));
        OTPScreen otp = start(OTPScreen.class, nextStarted(login));
        ((EditText) otp.findViewById(R.id.edtOtp)).setText(sms(mobile));
        click(otp.findViewById(R.id.btn_proceed));
        return nextStarted(otp);
    }
}
