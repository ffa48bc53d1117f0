/*
 * Receives GCM messages, builds one line of text from the JSON object in the "message" extra and
 * posts it as a maximum-priority notification whose tap opens MainActivity. The text lives in the
 * message field, so when parsing fails the service reuses the text of the last message this
 * instance parsed, or "No Data" if there was none. After posting, it calls WakeLocker.acquire and
 * then WakeLocker.release.
 */
package com.pelrivo.naturaleducation;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle GCM push notification
 */
public class PushNotificationService extends GcmListenerService {
    private static final String TAG = "PushNotificationService";

    /**
     * Kept between calls on the same service instance and replaced only when a message parses.
     */
    String message = "No Data";
    String title = "Acme Labs";

    /**
     * Called when message is received. The "message" entry holds a JSON object
     * with "title" and "description".
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        System.out.println("Bundle Data " + data);
        String messageJson = data.getString("message");
        try {
            JSONObject object = new JSONObject(messageJson);
            // For {"title":"Exam","description":"Monday"} this yields "Exam - Monday"; a missing
            // key throws before the assignment, so the field keeps its earlier text.
            message = object.getString("title") + " - " + object.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendNotification(title, message);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(String title, String message) {
        // nextInt(8999) returns 0 to 8998, so IDs run from 1000 to 9998; the same number is the
        // notification ID and the PendingIntent request code, so each push gets its own entry
        // unless two draws collide.
        int notificationID = new Random().nextInt(9999 - 1000) + 1000;
        Intent intent = new Intent(this, MainActivity.class);
        // Together these flags bring an existing MainActivity to the top of the task instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT cancels any PendingIntent that already has this request code before
        // creating the new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getString(R.string.app_name))
                .setWhen(0)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(alarmSound)
                .setContentIntent(resultPendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, mBuilder.build());
        WakeLocker.acquire(getApplicationContext());
        WakeLocker.release();
    }
}
