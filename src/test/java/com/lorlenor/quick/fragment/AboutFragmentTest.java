/*
 * Opens the About entry from the drawer of the signed-in main screen and checks that the text
 * gathered from the screen includes the app name and version.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutFragmentTest extends AppTest {
    @Test
    public void showsTheAppNameAndVersion() {
        signIn("abe@example.com");
        Activity main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 8, 8);
        Host.run(1500);
        // The gathered text is also passed as the failure message, so a mismatch prints everything
        // that was on screen.
        assertTrue(Host.texts(main), Host.texts(main).contains("Quick\nVersion 1.0\n"));
    }
}
