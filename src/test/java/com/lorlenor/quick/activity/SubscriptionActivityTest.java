/*
 * Drives the subscription status screen end to end against the test server with subscription mode
 * on. A signed-in user starts expired, subscribes through the web page and shows as unexpired,
 * then unsubscribes and is expired again. status reruns the app's device check before building
 * each new screen, so the label and buttons reflect the server's current state. tap acts as a
 * person touching a link: it fetches the web view's last loaded page and opens the link it finds
 * there. Each status call therefore sees the server state left by the tap before it.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SubscriptionActivityTest extends AppTest {
    /** The status screen as it opens after the app's device check. */
    private static SubscriptionActivity status(String text, int offered, int hidden) {
        GlobalValue.checkDevice(RuntimeEnvironment.getApplication());
        Host.run(1500);
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Host.run(1500);
        // offered must be VISIBLE and hidden GONE. An expired account offers Subscribe and hides
        // Unsubscribe, and a running one does the reverse.
        assertEquals(text, ((TextView) screen.findViewById(R.id.tvStatusDevice)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(offered).getVisibility());
        assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
        return screen;
    }

    /** Opens the link of the web view's page, as a person tapping it would. */
    private static void tap(Activity web, String linkId) throws Exception {
        String page = new String(new URL(shadowOf((WebView) web.findViewById(R.id.wvSubscription)).getLastLoadedUrl())
                .openStream().readAllBytes());
        // The pattern needs the id attribute directly before href, both in double quotes. Group 1
        // is the link target, so id="pay" yields the pay link's URL.
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // Only the request matters here; the reply body is closed unread.
        new URL(link.group(1)).openStream().close();
    }

    @Test
    public void statusFollowsDeviceCheckAndUnsubscribeEndsTheSubscription() throws Exception {
        server.setSubscriptionMode(true);
        signIn("sue@example.com");
        SubscriptionActivity expired = status("Your account is expired", R.id.btnSubscribe, R.id.btnUnsubscribe);
        assertEquals("sue@example.com", ((TextView) expired.findViewById(R.id.tvDeviceID)).getText().toString());
        click(expired, R.id.btnSubscribe);
        Activity web = Host.next();
        assertEquals(SubscribeWebviewActivity.class, web.getClass());
        // The grant is made on the server before the pay link is opened, so the next status call
        // finds the account unexpired.
        server.grantSubscription("sue@example.com");
        tap(web, "pay");

        SubscriptionActivity running = status("Your account is unexpired", R.id.btnUnsubscribe, R.id.btnSubscribe);
        click(running, R.id.btnUnsubscribe);
        Activity unsubscribe = Host.next();
        assertEquals(UnsubscribeActivity.class, unsubscribe.getClass());
        tap(unsubscribe, "confirm");
        // Leaving the unsubscribe page brings up a dialog, and its OK button must be pressed
        // before the activity is expected to finish.
        unsubscribe.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Host.run(1500);
        assertTrue(unsubscribe.isFinishing());
        // This final check shows that the confirm link ended the subscription on the server.
        status("Your account is expired", R.id.btnSubscribe, R.id.btnUnsubscribe);
    }
}
