/*
 * Covers both registration screens: the one without a subscription and the one reached from a
 * subscription payment page. register() answers the gallery pick with a content URI backed by a
 * small PNG, fills the form and submits it. reply() asks the server the way the app would,
 * follow() reads a link from a served page, and get() fetches a URL's body. Each test registers
 * once and checks the account on the server. It then registers the same email again and expects an
 * error that leaves the screen open.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ParserUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RegisterActivityTest extends AppTest {
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks an avatar through the gallery result, fills the form and sends it. */
    private static void register(Activity screen, String email) {
        click(screen, R.id.imgAvatar);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 64 by 48 red bitmap is encoded to PNG in memory, and the content resolver serves those
        // bytes for the URI, so the screen can read the picked image.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Answering the pick with RESULT_OK and the URI hands the image to the screen's result
        // handling.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        type(screen, R.id.etFullName, "New Reader");
        type(screen, R.id.etEmail, email);
        type(screen, R.id.etPassword, "secret9");
        type(screen, R.id.etRePassword, "secret9");
        type(screen, R.id.etPhone, "5550101");
        click(screen, R.id.btnRegister);
    }

    /** The server's reply to a login or checkDevice request, as the app's listener gets it. */
    private static String reply(boolean login, String email) {
        return call(listener -> {
            if (login) ModelManager.login(RuntimeEnvironment.getApplication(), email, "secret9", false, listener);
            else ModelManager.checkDevice(RuntimeEnvironment.getApplication(), email, false, listener);
        });
    }

    /** What the page's link answers: where it redirects to, else its text. */
    private static String follow(String page, String linkId) throws Exception {
        // Finds the anchor by its id and captures its href; the pattern requires id to come
        // directly before href, both in double quotes.
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        HttpURLConnection connection = (HttpURLConnection) new URL(link.group(1)).openConnection();
        // Redirects are not followed, so a 302 can be reported by its Location header rather than
        // by the target page.
        connection.setInstanceFollowRedirects(false);
        String body = new String(connection.getInputStream().readAllBytes());
        return connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : body;
    }

    private static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes());
    }

    @Test
    public void registerWithoutSubscriptionChecksAvatarFirstAndUploadsIt() throws Exception {
        RegisterNotSubscriptionActivity screen = Robolectric.buildActivity(RegisterNotSubscriptionActivity.class).setup().get();
        // With no avatar chosen, even a malformed email yields the choose-image message, so the
        // avatar is checked before the email.
        type(screen, R.id.etEmail, "not an e-mail");
        click(screen, R.id.btnRegister);
        assertEquals(screen.getString(R.string.message_please_choise_image), toast());
        register(screen, "rae@example.com");
        assertEquals("Register successfully", toast());
        assertEquals(SubscribeActivity.class, nextStarted(screen));
        assertTrue(screen.isFinishing());
        // Logging in returns the user's avatar URL, which must end in .jpg and be served with a
        // non-empty body.
        String avatar = ParserUtility.parseUser(reply(true, "rae@example.com")).getUrlImage();
        assertTrue(avatar, avatar.endsWith(".jpg"));
        assertTrue(get(avatar).length() > 0);

        RegisterNotSubscriptionActivity again = Robolectric.buildActivity(RegisterNotSubscriptionActivity.class).setup().get();
        // Registering the same email a second time shows the generic error, and the screen stays
        // open.
        register(again, "rae@example.com");
        assertEquals(again.getString(R.string.have_some_error), toast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void subscriptionSuccessUrlGivesItsCodeToRegisterActivity() throws Exception {
        // Subscription mode is on, a subscription is granted and the expired flag is set before
        // the webview screen is built.
        server.setSubscriptionMode(true);
        server.grantSubscription("");
        GlobalValue.isExpired = true;
        SubscribeWebviewActivity web = Robolectric.buildActivity(SubscribeWebviewActivity.class).setup().get();
        WebView view = web.findViewById(R.id.wvSubscription);
        // The page the webview loaded is fetched and its pay link followed, and the redirect
        // target must be a URL the app accepts as a subscription success.
        String success = follow(get(shadowOf(view).getLastLoadedUrl()), "pay");
        assertTrue(success, GlobalValue.checkUrlSubscriptionSuccess(success));
        // That URL is handed to the screen's WebViewClient as if the page had navigated there.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, success);
        // Going back then starts the register screen, carrying the success URL's code query
        // parameter as the CODE extra.
        web.onBackPressed();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse(success).getQueryParameter("code"), next.getStringExtra("CODE"));

        // The register screen is built from that same intent, so it receives the code.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        register(register, "cody@example.com");
        assertEquals("Register successfully", toast());
        // After registering, checkDevice for the new email reports a running subscription.
        assertEquals("Subscription running", ParserUtility.getMessage(reply(false, "cody@example.com")));

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        register(again, "cody@example.com");
        assertEquals(again.getString(R.string.have_some_error), toast());
        assertFalse(again.isFinishing());
    }
}
