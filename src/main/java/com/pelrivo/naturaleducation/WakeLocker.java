/*
 * Keeps at most one static wake lock: acquire releases any lock it still holds and then takes a
 * new one that turns the screen on. release lets it go and clears the field.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen when a push notification is posted.
 */
public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "naturaleducation:WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Cleared even when nothing was held, so a later acquire starts fresh.
        wakeLock = null;
    }
}
