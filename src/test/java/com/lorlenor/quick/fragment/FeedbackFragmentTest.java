/*
 * Covers the feedback form opened from the drawer. A complete form reaches the server with the
 * device id appended to the content, clears the content field and shows a success dialog.
 * Incomplete forms are refused one check at a time, and nothing is sent. open signs in, builds
 * main and returns the form view. feedback fills name, email, subject and content in that order
 * and returns the toast shown after sending.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FeedbackFragmentTest extends AppTest {
    private Activity main;

    private View open() {
        signIn("fay@example.com");
        main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 7, 7);
        Host.run(1500);
        return ((MainSherkLockActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private String feedback(View form, String... values) {
        int[] ids = {R.id.txtName, R.id.txtEmail, R.id.txtSubject, R.id.txtContent};
        // values must hold at least four entries, matched to ids by position.
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        form.findViewById(R.id.btnSendFeedBack).performClick();
        Host.run(1500);
        return toast();
    }

    @Test
    public void sendsFeedbackToTheServerAndClearsTheForm() {
        View form = open();
        feedback(form, "Fay", "fay@example.com", "Fonts", "Bigger fonts please");
        Map<String, String> sent = server.getFeedback().get(0);
        assertEquals("Fay|fay@example.com|Fonts", sent.get("name") + "|" + sent.get("email") + "|" + sent.get("subject"));
        // The sent content is the typed text followed by a newline and a Device ID line.
        assertTrue(sent.get("content").startsWith("Bigger fonts please\nDevice ID: "));
        // After a successful send only the content field is checked to be cleared.
        assertEquals("", ((EditText) form.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(main.getString(R.string.message_send_feedback_successfully),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void formChecksRefuseInTheirOrder() {
        View form = open();
        // Each case passes the earlier checks and fails exactly one, which shows the order: name,
        // email, email format, subject, content. Fields of spaces only count as empty.
        assertEquals(main.getString(R.string.message_name_empty), feedback(form, "  ", "", "", ""));
        assertEquals(main.getString(R.string.message_email_empty), feedback(form, "Fay", " ", "S", "C"));
        // fay@ is not empty but is badly formed, so it is refused before the empty subject is
        // reached.
        assertEquals(main.getString(R.string.message_email_wrong_format), feedback(form, "Fay", "fay@", "", ""));
        assertEquals(main.getString(R.string.message_subject_empty), feedback(form, "Fay", "fay@example.com", "", "C"));
        assertEquals(main.getString(R.string.message_content_empty), feedback(form, "Fay", "fay@example.com", "S", " "));
        // No refused form reached the server.
        assertTrue(server.getFeedback().isEmpty());
    }
}
