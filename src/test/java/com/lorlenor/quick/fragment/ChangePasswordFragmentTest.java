/*
 * Opens the change password form from the second drawer and submits it twice, first with a wrong
 * old password and then with the right one. Each submission's toast is checked, and a login
 * through the model layer then shows which password the server accepts. change always puts newpass
 * in both new-password fields, so the two attempts differ only in the old password.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ParserUtility;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChangePasswordFragmentTest extends AppTest {
    /**
     * Taken once per test instance and used by the login helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String change(View form, String old) {
        ((EditText) form.findViewById(R.id.etPassword)).setText(old);
        ((EditText) form.findViewById(R.id.etNewPassword)).setText("newpass");
        ((EditText) form.findViewById(R.id.etReNewPassword)).setText("newpass");
        form.findViewById(R.id.btnChangePassword).performClick();
        Host.run(1500);
        return toast();
    }

    private String login(String password) {
        return call(listener -> ModelManager.login(app, "cid@example.com", password, false, listener));
    }

    @Test
    public void wrongOldPasswordIsRefusedTheRightOneChangesIt() throws Exception {
        signIn("cid@example.com");
        MainSherkLockActivity main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list2)).performItemClick(null, 3, 3);
        Host.run(1500);
        View form = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // A wrong old password gives the generic error toast and leaves the server unchanged, so
        // newpass is still refused.
        assertEquals(app.getString(R.string.have_some_error), change(form, "wrong1"));
        assertEquals("Wrong password", ParserUtility.getMessage(login("newpass")));
        // The right old password, secret1, gets the server's success message as the toast.
        assertEquals("Update successfully", change(form, "secret1"));
        // After the change, newpass logs in and the old secret1 is refused.
        assertTrue(ParserUtility.getStatus(login("newpass")));
        assertEquals("Wrong password", ParserUtility.getMessage(login("secret1")));
    }
}
