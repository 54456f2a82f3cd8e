/*
 * Feeds Firebase Cloud Messaging payloads straight into
 * MyFireBaseInstanceIDService.onMessageReceived, then reads what the NotificationManager shadow
 * holds. A data-only message must post nothing. A message carrying the gcm.n notification keys
 * must post notification 1 with its title, text, icon and channel, and with a content intent that
 * opens ActivityD0.
 */
package com.jalmemex.bis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.jalmemex.bis.firebase.MyFireBaseInstanceIDService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.jalmemex.bis.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void aPushedMessageShowsAsANotificationThatOpensTheShop() {
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Promotion");
        push.putString("gcm.n.body", "Des jetons à moitié prix");
        MyFireBaseInstanceIDService service = Robolectric.buildService(MyFireBaseInstanceIDService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // a message with data only shows nothing
        Bundle data = new Bundle();
        data.putString("promo", "jetons");
        // This message has only a "promo" data key and no gcm.n keys, so the manager must still
        // hold zero notifications.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(new RemoteMessage(push));
        // The notification is looked up by id 1, so the service must post it under that id.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Promotion", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Des jetons à moitié prix", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.bell, notification.getSmallIcon().getResId());
        assertEquals(string(R.string.notification_chanel_id), notification.getChannelId());
        // The channel must exist on the manager with the name from notification_chanel_title;
        // Android requires a channel for notifications from API 26 on.
        assertEquals(string(R.string.notification_chanel_title), manager.getNotificationChannel(notification.getChannelId()).getName());

        PendingIntent open = notification.contentIntent;
        // Tapping the notification must start ActivityD0, checked through the intent saved in the
        // pending intent.
        assertEquals(ActivityD0.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }
}
