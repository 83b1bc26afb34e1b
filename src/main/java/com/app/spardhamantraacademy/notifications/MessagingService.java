/*
 * Turns each incoming Firebase data message into a system notification whose text and tap target
 * depend on the message's notification_type and on whether a user id is stored. handleIntent
 * copies the intent extras into a RemoteMessage and passes it to onMessageReceived.
 * onMessageReceived reloads the logout flag and user id from preferences into fields, then calls
 * sendNotification, which reads them. sendNotification picks a title, text and target activity
 * from the data map and wraps the target in a one-shot PendingIntent. On Android O and later it
 * also registers a high-importance channel before posting, and any failure while building is
 * printed with no notification posted.
 */
package com.app.spardhamantraacademy.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.LoginScreen;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.NotificationActivity;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    /**
     * These fields are refreshed on every message in onMessageReceived; sendNotification reads
     * userId, so it must run after that refresh.
     */
    SharedPreferencesUtility preferences;
    String logout;
    String userId;


    @Override
    public void handleIntent(Intent intent) {
        // The message is dispatched here alone; the library's handleIntent would dispatch it again.
        System.out.println("******* MessagingService handleIntent ");
        Bundle data = intent.getExtras();

        // Every extra is copied as a string through toString, so the data map that
        // sendNotification reads holds text only.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("Bundle");
        for (String key : data.keySet()) {
            builder.addData(key, data.get(key).toString());
        }
        RemoteMessage remoteMessage = builder.build();
        onMessageReceived(remoteMessage);

    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("******* MessagingService onMessageReceived ");

        // Preferences are read again for each message, so signing in or out between two messages
        // changes how the next one is routed.
        preferences = new SharedPreferencesUtility(this);
        logout = preferences.getString("key_logout", "");
        userId = preferences.getString(Constant.USER_ID, "");
        try {
            sendNotification(remoteMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void sendNotification(RemoteMessage remoteMessage) throws JSONException {

        try {

            System.out.println("******* MessagingService sendNotification ");

            Map<String, String> parameters = remoteMessage.getData();

            Intent toMain = null;


            VideoData videoData = new VideoData();
            // Wrapping the map in a JSONObject makes getString throw JSONException when a key is
            // absent; the outer catch then prints it and no notification is posted.
            JSONObject jsonObject = new JSONObject(parameters);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(MessagingService.this);

            builder.setSmallIcon(R.drawable.icon_push_notification1);

            // With no stored user id, every type opens LoginScreen; only the title and text differ
            // between types.
            if (userId.isEmpty()) {
                toMain = new Intent(MessagingService.this, LoginScreen.class);

                if (jsonObject.getString("notification_type").equals("1")) {
                    // A body of "Physics" yields the title "New Physics Video".
                    builder.setContentTitle("New " + jsonObject.getString("body") + " Video");
                    builder.setContentText(getResources().getString(R.string.watch_it_now));
                } else if (jsonObject.getString("notification_type").equals("2")) {
                    builder.setContentTitle(jsonObject.getString("body"));
                    builder.setContentText(jsonObject.getString("desc"));
                } else if (jsonObject.getString("notification_type").equals("3")) {
                    builder.setContentTitle(jsonObject.getString("body"));
                    builder.setContentText(getResources().getString(R.string.subscribe_now));
                }
            } else {

                // With a user id stored, a type other than "1", "2" or "3" leaves toMain null, so
                // addFlags below throws and the outer catch prints it without posting anything.
                if (jsonObject.getString("notification_type").equals("1")) {

                    // Type "1" rebuilds the video from the payload keys filename,
                    // difficulty_level, v_id, body, desc and subject_type; any missing key aborts
                    // the notification.
                    videoData.setFile_name(jsonObject.getString("filename"));
                    videoData.setDiff_level(jsonObject.getString("difficulty_level"));
                    videoData.setV_id(jsonObject.getString("v_id"));
                    videoData.setVideo_name(jsonObject.getString("body"));
                    videoData.setVid_desc(jsonObject.getString("desc"));
                    videoData.setSubject_type(jsonObject.getString("subject_type"));


                    // Both subject_type branches open VideoDetailActivity, so subject_type changes
                    // nothing here beyond being stored on the video.
                    if (videoData.getSubject_type().equalsIgnoreCase("1")) {

                        toMain = new Intent(MessagingService.this, VideoDetailActivity.class);
                    } else {

                        toMain = new Intent(MessagingService.this, VideoDetailActivity.class);
                    }

                    // The rebuilt video travels to the activity under the extra key key_video_obj.
                    toMain.putExtra("key_video_obj", videoData);
                    builder.setContentTitle("New " + jsonObject.getString("body") + " Video");
                    builder.setContentText(getResources().getString(R.string.watch_it_now));
                } else if (jsonObject.getString("notification_type").equals("2")) {
                    toMain = new Intent(MessagingService.this, NotificationActivity.class);
                    builder.setContentTitle(jsonObject.getString("body"));
                    builder.setContentText(jsonObject.getString("desc"));
                } else if (jsonObject.getString("notification_type").equals("3")) {
                    toMain = new Intent(MessagingService.this, NavigationDrawerActivity.class);
                    // The drawer activity receives key_notification set to "1" along with the
                    // subscribe prompt.
                    toMain.putExtra("key_notification", "1");
                    builder.setContentTitle(jsonObject.getString("body"));
                    builder.setContentText(getResources().getString(R.string.subscribe_now));
                }

            }
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // If the target activity is already in the task, activities above it are cleared
            // rather than a second copy being stacked on top.
            toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A request code of its own, so each notification keeps its own extras.
            PendingIntent intent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), toMain, PendingIntent.FLAG_ONE_SHOT);

            // Auto-cancel removes the notification from the shade once it is tapped.
            builder.setAutoCancel(true);
            builder.setSound(defaultSound);
            builder.setContentIntent(intent);

            try {
                // The cast fails if the launcher resource is not a bitmap drawable; the catch then
                // drops only the large icon and the notification still posts.
                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher2);
                Bitmap bitmap = bd.getBitmap();
                builder.setLargeIcon(bitmap);
            } catch (Exception e) {

            }


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Date d = new Date();
            // The id is the current time in whole seconds, wrapped by Integer.MAX_VALUE, so
            // notifications from different seconds stack. For example, 1,700,000,000,500 ms gives
            // 1,700,000,000, which is below 2,147,483,647 and used as is. Two messages in the same
            // second share an id, and the second replaces the first.
            int code = (int) (d.getTime() / 1000 % Integer.MAX_VALUE);

            // Channels exist only from Android O, where a notification without a valid channel is
            // not shown; re-creating channel "123" on every message leaves an existing channel's
            // importance as the user last set it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("123", "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                // This channel id must equal the one passed to the NotificationChannel above.
                builder.setChannelId("123");

                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(code, builder.build());

        } catch (Exception e) {
            System.out.println("********* Notification Exception " + e);
        }

    }
}
