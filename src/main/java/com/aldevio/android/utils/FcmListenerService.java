/*
 * Turns each incoming Firebase message into a high-priority system notification that opens the
 * events screen. It then raises a stored unread count and broadcasts locally so badges can
 * refresh. Title and body come from the message's data map under "title" and "content". The
 * notification id is always 100, so a newer message replaces the one already shown instead of
 * stacking beside it.
 */
package com.aldevio.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velmenex.R;
import com.aldevio.android.EventsActivity;

import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "FcmListenerService";
    /**
     * Resolved when the service object is built, so MainApplication.get() must already return the
     * running application.
     */
    private MyPreferenceManager prefs = MainApplication.get().getPrefManager();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        sendNotification(remoteMessage);

        Log.d("test", "message was received");
    }

    private void sendNotification(RemoteMessage remoteMessage){

        // Only the data payload is read; a missing key gives a null title or text.
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("content");

        Intent intent = new Intent(this, EventsActivity.class);
        // CLEAR_TOP: if EventsActivity is already in the task, the activities above it are closed
        // and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(getApplicationContext())
                .setTicker(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity( this, 0, intent,PendingIntent.FLAG_ONE_SHOT));

        notificationManager.notify(100, notificationBuilder.build());
        // Read, add one, write back; for example, a stored 3 becomes 4.
        prefs.setKeyNotificationsCount(prefs.getKeyNotificationsCount() + 1);
        // Sent after the count is saved, so receivers registered locally for "notificationBadge"
        // see the new value.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notificationBadge"));

    }

    public void receiveMessage(String from, String icon, String title, int id, int priority) {
    }
}
