/*
 * Stand-in for Firebase Instance ID's InstanceIdResult: the token FirebaseInstanceId.getInstanceId
 * completes with.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
