/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (a push service that cannot be reached
 * here): a push as the host delivers it (sender, data map, message type); the host or a test makes
 * one with the public constructor.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;
    private final String mMessageType;

    public RemoteMessage(String from, Map<String, String> data, String messageType) {
        mFrom = from;
        mData = data;
        mMessageType = messageType;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getMessageType() {
        return mMessageType;
    }
}
