/*
 * Turns each incoming Firebase Cloud Messaging message that carries a notification part into a
 * system notification that opens ActivityD0 when tapped. onMessageReceived reads the title and
 * body, builds the notification, registers the channel on Android 8.0 and later, and posts it. It
 * then logs the sender and payloads.
 */
package com.jalmemex.bis.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalmemex.bis.ActivityD0;
import com.jalmemex.bis.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFireBaseInstanceIDService extends FirebaseMessagingService {


    /**
     * Channel ID given to the builder; on Android 8.0 and later it is replaced by the ID from
     * resources before the notification is posted.
     */
    private final static String CANAL = "myCanal";

    public MyFireBaseInstanceIDService(){
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.i("tt notification", "Notification");
        // A message with a data payload only has no notification part to show.
        if (remoteMessage.getNotification() == null) return;
        String body = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();

        NotificationCompat.Builder notif = new NotificationCompat.Builder(this, CANAL);
        notif.setContentTitle(title);
        notif.setContentText(body);
        // Vibration pattern: wait 500 ms, then vibrate for 1000 ms.
        notif.setVibrate(new long[]{500, 1000});
        Intent intent = new Intent(getApplicationContext(), ActivityD0.class);
        PendingIntent pi= PendingIntent.getActivity(this,0, intent, 0);
        notif.setContentIntent(pi);
        notif.setSmallIcon(R.drawable.bell);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // From Android 8.0 a notification without a registered channel is not shown, so the
        // channel is created on each message; creating one whose ID already exists does not add a
        // second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String chaineId = getString(R.string.notification_chanel_id);
            String chaineTitle = getString(R.string.notification_chanel_title);
            String chaineDescription = getString(R.string.notification_chanel_description);

            NotificationChannel channel = new NotificationChannel(chaineId, chaineTitle, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(chaineDescription);
            notificationManager.createNotificationChannel(channel);

            notif.setChannelId(chaineId);
        }
        // With the fixed notification ID 1, each new message replaces the notification left by the
        // previous one instead of stacking.
        notificationManager.notify(1, notif.build());

        Log.d("MyFireBaseInstanceIDSer", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFireBaseInstanceIDSer", "Message data payload: " + remoteMessage.getData());

            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFireBaseInstanceIDSer", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }



    private void scheduleJob() {
    }

    private void handleNow() {
    }

}
