/*
 * Builds reading history by searching for two books, opening one chapter of each and backing out
 * of the reader. It then checks the history list from the drawer: newest first, with the chapter
 * title on the second text line. Tapping a row reopens the reader on that chapter. Last, it goes
 * offline and opens a book's chapter list, which still shows its chapters from the local database.
 * list waits until a list has rows, for at most 200 rounds. readAndLeave chains search, book page
 * and reader through Host.next.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.DetailBookActivity;
import com.lorlenor.quick.activity.ListChapterAndOverviewActivity;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.activity.SearchActivity;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.Chapter;


import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryFragmentTest extends AppTest {
    private static ListView list(Activity activity, int id) {
        Host.run(100);
        ListView list = activity.findViewById(id);
        for (int i = 0; i < 200 && list.getCount() == 0; i++) Host.run(50);
        return list;
    }

    /** Opens a chapter from the book's page and leaves it again with the reader's back button. */
    private static void readAndLeave(String title, int chapter) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.txtSearch)).setText(title);
        search.findViewById(R.id.btnSearch).performClick();
        list(search, R.id.lsvBook).performItemClick(null, 0, 0);
        // chapter is a position in the book page's chapter list, so 0 is the first chapter and 1
        // the second.
        list(Host.next(), R.id.lsvChapter).performItemClick(null, chapter, 0);
        Host.next().findViewById(R.id.btnTopBack).performClick();
    }

    @Test
    public void historyListsReadChaptersNewestFirstAndReopensOneFromTheDatabase() {
        signIn("ann@example.com");
        readAndLeave("North Wind", 0);
        readAndLeave("Small Lights", 1);
        MainSherkLockActivity main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 5, 0);
        ListView rows = list(main, R.id.lsvHistory);
        assertEquals(2, rows.getCount());
        // Small Lights was read last, so it comes first.
        assertEquals("Small Lights", ((Book) rows.getItemAtPosition(0)).getTitle());
        assertEquals("North Wind", ((Book) rows.getItemAtPosition(1)).getTitle());
        // The second text line starts with the chapter title, Pictures, followed by a separator.
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text2)).getText().toString().startsWith("Pictures - "));
        rows.performItemClick(null, 0, 0);
        DetailBookActivity reader = (DetailBookActivity) Host.next();
        Host.run(200);
        assertEquals(1, reader.getIntent().getIntExtra("type", 0));
        assertEquals("Pictures", ((TextView) reader.findViewById(R.id.lblHeaderTitle)).getText().toString());
        // The reader holds only the reopened chapter, so the page label reads 1/1 and the global
        // chapter list has one entry.
        assertEquals("1/1", ((TextView) reader.findViewById(R.id.lblPageNumber)).getText().toString());
        assertEquals(1, GlobalValue.arrChapter.size());
        assertTrue(reader.getSupportFragmentManager().findFragmentById(R.id.showContent) instanceof ImageAndTextFragment);
        // With the network off, North Wind's chapter list still shows Opening words, which was
        // stored when it was read.
        offline();
        Intent northWind = new Intent().putExtra("bookId", ((Book) rows.getItemAtPosition(1)).getId());
        ListView chapters = Robolectric.buildActivity(ListChapterAndOverviewActivity.class, northWind).setup().get().findViewById(R.id.lsvChapter);
        assertEquals("Opening words", ((Chapter) chapters.getItemAtPosition(0)).getTitle());
    }
}
