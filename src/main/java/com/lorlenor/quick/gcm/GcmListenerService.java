/*
 * Turns each incoming GCM message into a system notification that opens SplashActivity when
 * tapped. onMessageReceived reads the body and notifiId extras, storing the id in a field that
 * sendNotification then reads. sendNotification builds the notification with the platform builder
 * and a high-importance channel on Android 8.0 and later, or with NotificationCompat on older
 * versions, both with the default notification sound, vibration, auto-cancel and big-text style.
 * The two static counters are shared by every message this service handles: one keeps each
 * PendingIntent distinct, the other supplies an id when the message carries none.
 */
package com.lorlenor.quick.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.SplashActivity;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {
    private final String TAG = "GCM";
    /**
     * Id of the last posted notification: either the parsed notifiId or the previous value plus
     * one.
     */
    private static int NOTIFICATION_ID = 0;
    /**
     * Request code for the next PendingIntent; it is bumped after each use so every notification
     * gets its own one-shot intent instead of reusing an earlier one.
     */
    private static int REQUEST_CODE = 0;
    private String notifyId;

    @Override
    public void onMessageReceived(String from, Bundle data){
        Log.e(TAG, "onMessageReceived: " + data.toString());
        String message = data.getString("body");
        // The key is spelled notifiId; a message without it gives null, and the notification id
        // then comes from the counter.
        notifyId = data.getString("notifiId");
        Log.e(TAG, "notifyId: " + notifyId);
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        sendNotification(message);
    }

    private void sendNotification(String message) {
        Intent intent = new Intent(this, SplashActivity.class);
        Bundle bundle = new Bundle();
        // CLEAR_TOP brings back an existing SplashActivity and removes activities above it instead
        // of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE stops the intent from being altered when fired, and FLAG_ONE_SHOT lets it
        // be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        REQUEST_CODE = REQUEST_CODE + 1;

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";// The id of the channel.
            CharSequence name = getString(R.string.channel_name);// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Recreating a channel with an existing id does not add a second channel, so doing
            // this per message keeps one channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            // On 8.0 and later the channel's settings govern sound and vibration; the vibrate
            // pattern 1000, 1000, 1000 means wait 1 s, vibrate 1 s, pause 1 s.
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(CHANNEL_ID)                        /* Set channel for > 8.0 */
                    .setVibrate(new long[]{1000, 1000, 1000})/* Set Vibrate for > 8.0 */
                    .setSound(defaultSoundUri)               //This sets the sound to play
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)   /*Set notification intent to take user to respective activity */
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(message))
                    .setContentText(message).build();

            NotificationManager mNotificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);

            // A numeric notifiId such as "7" posts as id 7 and replaces any shown notification
            // with that id; a non-numeric value makes parseInt throw NumberFormatException.
            // Without one, the counter moves from, say, 7 to 8, giving a new entry.
            if (notifyId != null && !notifyId.isEmpty()){
                NOTIFICATION_ID = Integer.parseInt(notifyId);
            }
            else {
                NOTIFICATION_ID = NOTIFICATION_ID + 1;
            }
            mNotificationManager.notify(NOTIFICATION_ID, notification);

        }else{
            // Before 8.0: same content through NotificationCompat, with no channel involved.
            NotificationCompat.Builder notificationBuilder =new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setSound(defaultSoundUri)      //This sets the sound to play
                    .setContentIntent(pendingIntent); /*Set notification intent to take user to respective activity */

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Same id rule as the channel branch above.
            if (notifyId != null && !notifyId.isEmpty()){
                NOTIFICATION_ID = Integer.parseInt(notifyId);
            }
            else {
                NOTIFICATION_ID = NOTIFICATION_ID + 1;
            }
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}
