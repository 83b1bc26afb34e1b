/*
 * Tests the notifications screen and the push messages handled by MessagingService. push() builds
 * a Firebase messaging intent with a type and video fields, clears any posted notifications, runs
 * the service and checks that exactly one notification was posted. It then returns the intent that
 * the notification's content PendingIntent holds. When someone is logged in, type "1" opens the
 * video detail, "2" the notification list and "3" the main screen with "key_notification" set to
 * "1". With nobody logged in, type "1" opens login instead.
 */
package com.app.spardhamantraacademy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.activities.LoginScreen;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.NotificationActivity;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;
import com.app.spardhamantraacademy.notifications.MessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends PhoneTest {

    @Before
    public void setUp() {
        // Every test has the same account, but only some log in, so the logged-out push case can
        // be checked.
        TestSupport.account("Ravi", "Kumar", "9876543210");
    }

    @Test
    public void theNotificationsAreListedOrTheEmptyTextShows() {
        TestSupport.logIn("9876543210");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view_notification);
        // The portal holds two notifications; rows appear after its reply, so the test waits for
        // two child views.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("New batch", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Index 1 is removed before index 0, because removing 0 first would shift the second entry
        // down and leave nothing at index 1.
        PortalServer.api.data.getAsJsonArray("notifications").remove(1);
        PortalServer.api.data.getAsJsonArray("notifications").remove(0);
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // With the portal list emptied, a new screen must show its empty text instead of rows.
        TestSupport.waitFor(() -> empty.findViewById(R.id.txt_no_notification).isShown());
    }

    private Intent push(String type) {
        // Video "11" is the default, so one test can check both the default id and a passed one.
        return push(type, "11");
    }

    private Intent push(String type, String videoId) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("notification_type", type).putExtra("body", "Polity").putExtra("desc", "Fundamental rights")
                .putExtra("filename", "polity1.m3u8").putExtra("difficulty_level", "Easy").putExtra("v_id", videoId)
                .putExtra("subject_type", "2");
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the count of one below is only this push's notification.
        notifications.cancelAll();
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The shadow exposes the intent saved in the PendingIntent without sending it.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void eachPushTypeOpensItsScreenAndLoginWhenNobodyIsLoggedIn() {
        assertEquals(LoginScreen.class.getName(), push("1").getComponent().getClassName());

        TestSupport.logIn("9876543210");
        Intent video = push("1");
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("11", ((VideoData) video.getSerializableExtra("key_video_obj")).getV_id());
        // The v_id from the push must reach the VideoData object passed to the video screen.
        assertEquals("12", ((VideoData) push("1", "12").getSerializableExtra("key_video_obj")).getV_id());
        assertEquals(NotificationActivity.class.getName(), push("2").getComponent().getClassName());
        Intent plans = push("3");
        assertEquals(NavigationDrawerActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("1", plans.getStringExtra("key_notification"));
    }
}
