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


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyOrderFragmentTest extends AppTest {
    private void order(Application app, String userId, String bookId, double price) {
        call(listener -> ModelManager.orderBook(app, userId, bookId, "1", price, false, listener));
    }

    @Test
    public void listsTheBooksTheUserBought() {
        Application app = RuntimeEnvironment.getApplication();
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
    }
}
