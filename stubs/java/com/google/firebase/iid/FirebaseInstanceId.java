/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (a push service that cannot be reached
 * here): one instance keeps one token, made on first use; deleteInstanceId drops it, so the next
 * use makes a new one. getInstanceId answers with an already completed Task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        return Tasks.forResult(() -> token);
    }

    public synchronized void deleteInstanceId() throws IOException {
        mToken = null;
    }
}
