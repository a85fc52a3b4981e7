/*
 * Reaches the subscribe screen through the splash screen, with subscription mode on and then off,
 * and checks which buttons show and what each one opens. Subscription mode shows Subscribe and
 * hides Register, and without it the reverse holds; Login opens the login screen in both modes.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SubscribeActivityTest extends AppTest {
    private Activity subscribeScreen(boolean subscriptionMode) {
        server.setSubscriptionMode(subscriptionMode);
        // With no stored user, the splash screen starts the subscribe screen, and Host.next()
        // returns it once the startup has run.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.run(2000);
        return Host.next();
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void buttonsFollowSubscriptionModeAndOpenTheirScreens() throws Exception {
        Activity on = subscribeScreen(true);
        assertEquals(View.VISIBLE, shown(on, R.id.btnSubscribe));
        assertEquals(View.GONE, shown(on, R.id.btnRegister));
        click(on, R.id.btnSubscribe);
        assertEquals(SubscribeWebviewActivity.class, nextStarted(on));
        click(on, R.id.btnLogin);
        assertEquals(LoginActivity.class, nextStarted(on));

        Activity off = subscribeScreen(false);
        assertEquals(View.GONE, shown(off, R.id.btnSubscribe));
        assertEquals(View.VISIBLE, shown(off, R.id.btnRegister));
        click(off, R.id.btnRegister);
        assertEquals(RegisterNotSubscriptionActivity.class, nextStarted(off));
        click(off, R.id.btnLogin);
        assertEquals(LoginActivity.class, nextStarted(off));
    }
}
