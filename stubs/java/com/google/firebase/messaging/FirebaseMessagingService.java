/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a push service that cannot be
 * reached here): a plain Service; the host (or a test) hands it a push with onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
