/*
 * Checks search. A blank keyword is refused with a message, and a matching keyword fills the list,
 * where a row opens that book's page. A keyword with no match empties the list and shows the
 * no-data label.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.object.Book;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTest {
    @Test
    public void keywordFindsBooksEmptyIsRefusedRowOpensBook() {
        signIn("ann@example.com");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView books = search.findViewById(R.id.lsvBook);
        ((EditText) search.findViewById(R.id.txtSearch)).setText("  ");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(search.getString(R.string.message_keyword_empty), toast());
        ((EditText) search.findViewById(R.id.txtSearch)).setText("okada");
        search.findViewById(R.id.btnSearch).performClick();
        // Polls with up to 200 rounds of Host.run(50) for results; the bound stops a missing reply
        // from looping forever.
        for (int i = 0; i < 200 && books.getCount() == 0; i++) Host.run(50);
        // The keyword matches three books, and the first row's title is checked before it is
        // opened.
        assertEquals(3, books.getCount());
        assertEquals("Small Lights", ((Book) books.getItemAtPosition(0)).getTitle());
        books.performItemClick(null, 0, 0);
        Activity page = Host.next();
        assertEquals(ListChapterAndOverviewActivity.class, page.getClass());
        // The opened page shows the tapped book's title in its top bar.
        assertEquals("Small Lights", ((TextView) page.findViewById(R.id.lblTopTitle)).getText().toString());
        ((EditText) search.findViewById(R.id.txtSearch)).setText("no such words");
        search.findViewById(R.id.btnSearch).performClick();
        // The same list is reused, so this time the wait is for it to empty.
        for (int i = 0; i < 200 && books.getCount() > 0; i++) Host.run(50);
        assertEquals(0, books.getCount());
        assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.lblNoData).getVisibility());
    }
}
