/*
 * Feeds push messages into the app's GcmListenerService by starting it with an intent whose extras
 * form the message, then checks the notifications it posts. A second test starts the splash screen
 * and checks that a push token is stored in preferences and that one token reaches the test
 * server. push always sets the sender to /topics/books and adds the id extra only when one is
 * given.
 */
package com.lorlenor.quick.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GcmListenerServiceTest extends AppTest {
    private static void push(String body, String notifyId) {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), GcmListenerService.class)
                .putExtra("from", "/topics/books").putExtra("body", body);
        // With a null notifyId the extra is left out entirely rather than set to an empty value.
        if (notifyId != null) message.putExtra("notifiId", notifyId);
        // startCommand calls onStartCommand directly on the test thread.
        Robolectric.buildService(GcmListenerService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushMessagesBecomeNotificationsThatOpenTheApp() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        push("Chapter 3 is out", "41");
        push("A new book arrived", null);
        push("Chapter 3 has been corrected", "41");
        // Three pushes give two notifications: both messages with id 41 share one slot, the later
        // replacing the earlier, and the message without an id takes another.
        assertEquals(2, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(41);
        // The text must be the body of the last message sent with id 41.
        assertEquals("Chapter 3 has been corrected", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startRegistersThePushTokenWithTheServer() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.run(2000);
        // Reads the token under RegistrationGCM.REG_ID; the empty default makes a missing token
        // fail the next assertion.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("share_prefences", Context.MODE_PRIVATE)
                .getString(RegistrationGCM.REG_ID, "");
        assertFalse(token.isEmpty());
        // Exactly one token entry must reach the test server, and its registration_id must equal
        // the stored token.
        assertEquals(1, server.getTokens().size());
        assertEquals(token, server.getTokens().values().iterator().next().get("registration_id"));
    }
}
