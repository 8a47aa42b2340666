package com.aldevio.android.api.responses;

// Answer of the FCM token call; the app reads nothing from it
public class RefreshFCMTokenResult {
}
