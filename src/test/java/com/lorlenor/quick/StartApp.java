package com.lorlenor.quick;

import android.app.Activity;

import com.lorlenor.quick.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the backend replacement, then the app from its launcher, printing each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Host.startServer();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            Host.run(3000);
            System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + Host.texts(screen));
            screen = Host.next();
        }
    }
}
