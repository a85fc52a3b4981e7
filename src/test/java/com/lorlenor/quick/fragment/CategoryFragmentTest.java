/*
 * Opens the category drawer entry, picks the second category, and checks its book list and the
 * category label. It then checks that a book opens its chapter page and that tapping the label
 * shows the category list again. list waits until the list is shown and holds at least the
 * expected number of rows. It returns the list even when the wait runs out, so the assertions
 * report the actual count.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.ListChapterAndOverviewActivity;
import com.lorlenor.quick.activity.MainSherkLockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryFragmentTest extends AppTest {
    private static ListView list(Activity activity, int id, int atLeast) {
        Host.run(100);
        ListView list = activity.findViewById(id);
        // The wait is bounded: at most 200 rounds of 50 after the first 100.
        for (int i = 0; i < 200 && !(list.isShown() && list.getCount() >= atLeast); i++) Host.run(50);
        return list;
    }

    @Test
    public void categoryShowsItsBooksAndABookOpensItsPage() {
        signIn("ann@example.com");
        MainSherkLockActivity main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 1, 0);
        ListView categories = list(main, R.id.lsvCategory, 4);
        assertEquals(4, categories.getCount());
        // Position 1 of the four categories is History, which the book list and label checks below
        // depend on.
        assertEquals("History", categories.getItemAtPosition(1));
        categories.performItemClick(null, 1, 0);
        ListView books = list(main, R.id.lsvBook, 1);
        // History holds 5 books, and the first of them opens the page checked below.
        assertEquals(5, books.getCount());
        assertTrue(((TextView) main.findViewById(R.id.lblCategory)).getText().toString().endsWith("History"));
        books.performItemClick(null, 0, 0);
        Activity page = Host.next();
        assertEquals(ListChapterAndOverviewActivity.class, page.getClass());
        assertEquals("Empire of Grain", ((TextView) page.findViewById(R.id.lblTopTitle)).getText().toString());
        main.findViewById(R.id.lblCategory).performClick();
        assertTrue(categories.isShown());
    }
}
