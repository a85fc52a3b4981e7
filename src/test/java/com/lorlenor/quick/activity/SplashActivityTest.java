/*
 * Checks where the splash screen sends a user. route() builds it, lets its startup run, and
 * returns the class it started, or null when it starts nothing. A new install goes to subscribe
 * when online and nowhere when offline. A stored user goes to main, to the subscription screen in
 * subscription mode, and back to main when offline.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {
    private Class<?> route() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.run(2000);
        return nextStarted(splash);
    }

    @Test
    public void newInstallGoesToSubscribeAndWaitsForTheNetwork() throws Exception {
        assertEquals(SubscribeActivity.class, route());
        offline();
        assertEquals(null, route());
    }

    @Test
    public void storedUserGoesToMainUnlessExpiredInSubscriptionMode() throws Exception {
        signIn("ann@example.com");
        assertEquals(MainSherkLockActivity.class, route());
        server.setSubscriptionMode(true);
        assertEquals(SubscriptionActivity.class, route());
        offline();
        assertEquals(MainSherkLockActivity.class, route());
    }
}
