/*
 * Drives CommentActivity against the backend replacement. A signed-in user opens the comments of
 * one chapter, and sends with an empty name or content are refused with toasts. Each comment that
 * is sent then appears at the top of the list. The helpers fill both fields and click send, or
 * poll the main looper until the list reaches an expected size.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.object.CommentObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CommentActivityTest extends AppTest {
    private CommentActivity screen;

    private void send(String name, String content) {
        ((EditText) screen.findViewById(R.id.txtName)).setText(name);
        ((EditText) screen.findViewById(R.id.txtContent)).setText(content);
        screen.findViewById(R.id.btnSend).performClick();
    }

    private void until(int count) {
        ListView list = screen.findViewById(R.id.lsvComment);
        // Polls up to 200 times at 50 ms, about ten seconds, then asserts, so a timeout fails
        // showing the actual count.
        for (int i = 0; i < 200 && list.getCount() != count; i++) Host.run(50);
        assertEquals(count, list.getCount());
    }

    @Test
    public void commentsListNewestFirstAndEmptyFieldsAreRefused() {
        signIn("ann@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("bookId", "1").putExtra("chapterId", "1").putExtra("bookTitle", "The Island Road");
        screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        Host.run(500);
        // Fresh backend data has no comments for this chapter, so the no-data label is expected.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lblNoData).getVisibility());
        // The expected name is the one signIn registers: "Reader " plus the email.
        assertEquals("Reader ann@example.com", ((EditText) screen.findViewById(R.id.txtName)).getText().toString());
        send(" ", "Lovely start");
        assertEquals(screen.getString(R.string.message_name_empty), toast());
        send("Ann", "");
        assertEquals(screen.getString(R.string.message_content_empty), toast());
        // Lets any request from the refused sends finish before checking that the list is still
        // empty.
        Host.run(300);
        until(0);
        send("Ann", "Lovely start");
        until(1);
        send("Ann", "Even better later");
        until(2);
        ListView list = screen.findViewById(R.id.lsvComment);
        assertEquals("Even better later", ((CommentObj) list.getItemAtPosition(0)).getContent());
        assertEquals("Lovely start", ((CommentObj) list.getItemAtPosition(1)).getContent());
        assertEquals(View.GONE, screen.findViewById(R.id.lblNoData).getVisibility());
        // The content field is expected to be cleared after a successful send.
        assertEquals("", ((EditText) screen.findViewById(R.id.txtContent)).getText().toString());
    }
}
