/*
 * Fills the edit profile form from the second drawer with a new name and phone plus the current
 * password, then submits it. The test checks three places: the user stored in shared preferences,
 * the name shown in the drawer header, and the user the server returns on a fresh login.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.MySharedPreferences;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EditProfileFragmentTest extends AppTest {
    @Test
    public void updatesNameAndPhoneOnTheServerAndInTheStoredUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("eve@example.com");
        MainSherkLockActivity main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list2)).performItemClick(null, 0, 0);
        Host.run(1500);
        View form = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ((EditText) form.findViewById(R.id.etFullName)).setText("Eve Stone");
        ((EditText) form.findViewById(R.id.etPhone)).setText("777");
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret1");
        form.findViewById(R.id.btnRegister).performClick();
        Host.run(1500);
        User stored = MySharedPreferences.getInstance(app).getUserLogin();
        // Name and phone are joined so one assertion compares both.
        assertEquals("Eve Stone 777", stored.getFullName() + " " + stored.getPhone());
        // The drawer header shows the new name right after the update, without a new activity
        // being built.
        assertEquals("Eve Stone", ((TextView) main.findViewById(R.id.tvNameUser)).getText().toString());
        String reply = call(listener -> ModelManager.login(app, "eve@example.com", "secret1", false, listener));
        User onServer = ParserUtility.parseUser(reply);
        // A fresh login returns the user as stored on the server, so this checks the update
        // reached the server and not just the local copy.
        assertEquals("Eve Stone 777", onServer.getFullName() + " " + onServer.getPhone());
    }
}
