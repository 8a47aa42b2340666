/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService (a push service that cannot be
 * reached here): a plain Service; the host (or a test) calls onTokenRefresh when the token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
