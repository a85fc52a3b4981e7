/*
 * Checks the my-orders list. Orders placed through the model layer for two users show only the
 * signed-in user's books, in both grid and list views. The list pages by ten as more orders arrive
 * and keeps its count after being reopened. A second test closes the screen right after opening
 * the orders list and then lets the pending reply arrive, to show that a late reply is dropped
 * without an error.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Adapter;
import android.widget.ListView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshGridView;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyOrderFragmentTest extends AppTest {
    private void order(Application app, String userId, String bookId, double price) {
        call(listener -> ModelManager.orderBook(app, userId, bookId, "1", price, false, listener));
    }

    @Test
    public void listsTheBooksTheUserBoughtAPageAtATime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Another user's order of book 12 must not appear in ola's list, which holds only books 2
        // and 5.
        order(app, signIn("max@example.com").getId(), "12", 4.0);
        String userId = signIn("ola@example.com").getId();
        order(app, userId, "2", 4.99);
        order(app, userId, "5", 2.99);
        MainSherkLockActivity main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list2)).performItemClick(null, 1, 1);
        Host.run(1500);
        PullToRefreshGridView grid = main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getView().findViewById(R.id.grvBook);
        Adapter books = grid.getRefreshableView().getAdapter();
        assertEquals(2, books.getCount());
        assertEquals("The Clockmaker", ((Book) books.getItem(0)).getTitle());
        assertEquals("Salt and Stone", ((Book) books.getItem(1)).getTitle());
        main.findViewById(R.id.btnChange).performClick();
        assertTrue(main.findViewById(R.id.lsvBook).isShown());

        // Ten more orders, books 6 to 15, bring ola to 12. Each price is taken from the array at
        // book minus 6, and three of them are zero.
        double[] prices = {3.99, 0, 5.49, 1.99, 0, 3.49, 4.0, 0, 7.99, 2.49};
        for (int book = 6; book < 16; book++) order(app, userId, "" + book, prices[book - 6]);
        PullToRefreshListView list = main.findViewById(R.id.lsvBook);
        pull(list, true);
        Host.run(1500);
        // A reload gives the first page of 10 plus the header row, so 11 rows.
        assertEquals(10 + 1, list.getRefreshableView().getCount());
        pull(list, false);
        Host.run(1500);
        // Paging up adds the last 2, for 12 books plus the header.
        assertEquals(12 + 1, list.getRefreshableView().getCount());
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 1, 0);
        // Moving to another drawer entry and back rebuilds the orders fragment. After that, one
        // page-up still stops at 12.
        Host.run(100);
        ((ListView) main.findViewById(R.id.drawer_list2)).performItemClick(null, 1, 1);
        Host.run(1500);
        list = main.findViewById(R.id.lsvBook);
        pull(list, false);
        Host.run(1500);
        assertEquals(12 + 1, list.getRefreshableView().getCount());
        // The test ends by pulling the list while offline.
        pullOffline(main, list);
    }

    @Test
    public void aReplyThatComesAfterTheScreenClosedIsDropped() {
        signIn("ola@example.com");
        ActivityController<MainSherkLockActivity> screen = Robolectric.buildActivity(MainSherkLockActivity.class).setup();
        ((ListView) screen.get().findViewById(R.id.drawer_list2)).performItemClick(null, 1, 1);
        // Running the pending transactions starts the fragment and its request before the activity
        // is torn down.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        screen.pause().stop().destroy();
        // The test passes as long as the reply that lands during this run, after destroy, raises
        // nothing.
        Host.run(1500);
    }
}
