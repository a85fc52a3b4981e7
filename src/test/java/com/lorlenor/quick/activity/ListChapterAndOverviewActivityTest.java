/*
 * Reaches a book's page through search and checks its two tabs and where a chapter tap leads. The
 * static page helper is shared with the reader tests. choose taps a chapter row and returns the
 * intent that the page started. In the test, a gated chapter leads to payment, a preview chapter
 * opens the reader with its index, and chapter 5 of a second book opens the reader.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.paypal.android.sdk.payments.PaymentActivity;


import org.junit.Test;
import org.robolectric.Robolectric;

public class ListChapterAndOverviewActivityTest extends AppTest {
    /** Opens a book's page as a reader does: search for its title, then its row. */
    static ListChapterAndOverviewActivity page(String title) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.txtSearch)).setText(title);
        search.findViewById(R.id.btnSearch).performClick();
        ListView books = search.findViewById(R.id.lsvBook);
        // Search results arrive after the button press, so the book list is awaited before its
        // first row is tapped.
        until(() -> books.getCount() > 0);
        books.performItemClick(null, 0, 0);
        // Host.next() yields the activity the row tap started, cast to the book page.
        return (ListChapterAndOverviewActivity) Host.next();
    }

    private static Intent choose(ListChapterAndOverviewActivity page, int chapter) {
        ListView chapters = page.findViewById(R.id.lsvChapter);
        // The list is null-checked as well, since the chapter tab may not have inflated it yet
        // when polling starts.
        until(() -> chapters != null && chapters.getCount() > 0);
        chapters.performItemClick(null, chapter, 0);
        return shadowOf(page).getNextStartedActivity();
    }

    private static String text(ListChapterAndOverviewActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsAndThePurchaseGateOfChapters() {
        signIn("ann@example.com");
        ListChapterAndOverviewActivity page = page("Salt and Stone");
        // All 12 chapters must be listed before the tabs are switched.
        until(() -> ((ListView) page.findViewById(R.id.lsvChapter)).getCount() == 12);
        // The tabs are switched away and back, with pending fragment transactions run in between,
        // before Overview is opened again.
        page.findViewById(R.id.tabOverview).performClick();
        page.getSupportFragmentManager().executePendingTransactions();
        page.findViewById(R.id.tabChapter).performClick();
        page.getSupportFragmentManager().executePendingTransactions();
        Host.run(1000);
        page.findViewById(R.id.tabOverview).performClick();
        Host.run(100);
        // The overview labels fill after the tab opens, so the price is awaited before the price,
        // author and category are asserted.
        until(() -> text(page, R.id.tvPrice).length() > 0);
        assertEquals("4.99$", text(page, R.id.tvPrice));
        assertEquals("Tomas Reyes", text(page, R.id.tvAuthor));
        assertEquals("Novels", text(page, R.id.tvCategory));
        page.findViewById(R.id.tabChapter).performClick();
        Host.run(100);
        // Row 1 of this book is gated and leads to payment.
        assertEquals(PaymentActivity.class.getName(), choose(page, 1).getComponent().getClassName());
        Intent preview = choose(page, 11);
        assertEquals(DetailBookActivity.class.getName(), preview.getComponent().getClassName());
        // Row 11 opens the reader and passes its index as the string extra pageIndex.
        assertEquals("11", preview.getStringExtra("pageIndex"));
        Intent free = choose(page("Island Road"), 5);
        assertEquals(DetailBookActivity.class.getName(), free.getComponent().getClassName());
    }
}
