// Stand-in for Play Services GCM (com.google.android.gms:play-services-gcm, not served by any
// registry): only the members this app calls.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Registration with no push server behind it: each registration id is made here from the
 * sender ids and a random UUID, so two registrations never give the same id.
 */
public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
            senders.append(senders.length() == 0 ? "" : ",").append(senderId);
        }
        return context.getPackageName() + ":" + senders + ":" + UUID.randomUUID();
    }
}
