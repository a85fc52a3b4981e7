/*
 * Checks the login form's validation order and its two server outcomes. submit types both fields,
 * taps login, and returns the toast that was shown.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.R;
import com.lorlenor.quick.util.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTest {
    private String submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        click(login, R.id.btnLogin);
        return toast();
    }

    @Test
    public void formChecksInOrderRefusedPasswordShowsServerMessageGoodLoginStoresUser() throws Exception {
        signIn("lou@example.com");
        MySharedPreferences prefs = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The stored login is cleared after signIn, so the form starts with no user, and the empty
        // email below shows that a refused attempt stores nothing.
        prefs.clearUserLogin();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks fire in order: empty email, then email format, then empty password. Each call
        // leaves the later fields blank, so only the first failing check is seen.
        assertEquals(login.getString(R.string.message_email_empty), submit(login, "", ""));
        assertEquals(login.getString(R.string.message_email_wrong_format), submit(login, "lou.example.com", ""));
        assertEquals(login.getString(R.string.message_password_empty), submit(login, "lou@example.com", ""));
        // A refused password shows the server's own message text and starts no screen.
        assertEquals("Wrong password", submit(login, "lou@example.com", "guess12"));
        assertNull(nextStarted(login));
        assertEquals("", prefs.getUserLogin().getEmail());

        // A correct password starts the main screen, stores the user's email and finishes the
        // login screen.
        submit(login, "lou@example.com", "secret1");
        assertEquals(MainSherkLockActivity.class, nextStarted(login));
        assertEquals("lou@example.com", prefs.getUserLogin().getEmail());
        assertTrue(login.isFinishing());
    }
}
