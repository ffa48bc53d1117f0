/*
 * Tests the push notification service by starting it directly with a message intent and reading
 * the one notification it posts through Robolectric's shadow NotificationManager. A JSON message
 * with title and description becomes the notification text; anything else becomes No Data.
 */
package com.pelrivo.naturaleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

public class PushNotificationTest extends PortalTest {

    private static Notification push(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNotificationService.class)
                .putExtra("message", message).putExtra("from", "258385125809");
        // startCommand runs one onStartCommand. Exactly one notification must exist afterwards, so
        // each test may push only once.
        Robolectric.buildService(PushNotificationService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void pushMessageShowsNotificationOpeningMainScreen() {
        Notification notification = push("{\"title\":\"Exam\",\"description\":\"Monday\"}");
        assertEquals("Exam - Monday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The latest wake lock Robolectric recorded must already be released when the command
        // returns.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void unreadableMessageShowsNoData() {
        Notification notification = push("Exam on Monday");
        assertEquals("No Data", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
