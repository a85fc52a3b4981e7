/*
 * Drives the main screen's two drawer lists and the home grid's purchase flow. main() builds the
 * screen and lets its startup work run, and tapRow clicks a drawer row. buy taps a grid book and
 * feeds the payment screen's result back to the main screen, and orderedIds asks the server for
 * the order list. The first test maps each drawer row to the fragment it shows and then checks
 * logout. The second checks that an unpaid answer records nothing and a paid one records exactly
 * that book.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.fragment.AboutFragment;
import com.lorlenor.quick.fragment.AllBookFragment;
import com.lorlenor.quick.fragment.BookMarkFragment;
import com.lorlenor.quick.fragment.CategoryFragment;
import com.lorlenor.quick.fragment.ChangePasswordFragment;
import com.lorlenor.quick.fragment.EditProfileFragment;
import com.lorlenor.quick.fragment.FeedbackFragment;
import com.lorlenor.quick.fragment.HistoryFragment;
import com.lorlenor.quick.fragment.HomeFragment;
import com.lorlenor.quick.fragment.LastestFragment;
import com.lorlenor.quick.fragment.MostViewedFragment;
import com.lorlenor.quick.fragment.MyOrderFragment;
import com.lorlenor.quick.fragment.SettingFragment;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshGridView;
import com.lorlenor.quick.util.MySharedPreferences;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainSherkLockActivityTest extends AppTest {
    private MainSherkLockActivity main() {
        MainSherkLockActivity main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        Host.run(1500);
        return main;
    }

    private static Fragment screen(MainSherkLockActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tapRow(Activity main, int list, int row) {
        ((ListView) main.findViewById(list)).performItemClick(null, row, row);
        Host.run(500);
    }

    @Test
    public void drawerRowsShowTheirScreensSecondListOffsetByNineAndLogoutEndsAtSubscribe() throws Exception {
        signIn("dee@example.com");
        MainSherkLockActivity main = main();
        assertEquals(HomeFragment.class, screen(main).getClass());
        Class<?>[] first = {HomeFragment.class, CategoryFragment.class, LastestFragment.class, MostViewedFragment.class,
                AllBookFragment.class, HistoryFragment.class, SettingFragment.class, FeedbackFragment.class, AboutFragment.class};
        // Walking from the last row back to the first means the first expected screen differs from
        // the starting Home screen, so a tap that changed nothing fails at once.
        for (int row = first.length - 1; row >= 0; row--) {
            tapRow(main, R.id.drawer_list, row);
            assertEquals(first[row], screen(main).getClass());
        }
        Class<?>[] second = {EditProfileFragment.class, MyOrderFragment.class, BookMarkFragment.class, ChangePasswordFragment.class};
        for (int row = 0; row < second.length; row++) {
            tapRow(main, R.id.drawer_list2, row);
            assertEquals(second[row], screen(main).getClass());
        }
        // Row 4, just past the four screen rows, logs out: the stored user id is cleared, the
        // subscribe screen starts, and the main screen finishes.
        tapRow(main, R.id.drawer_list2, 4);
        assertEquals(SubscribeActivity.class, nextStarted(main));
        assertEquals("", MySharedPreferences.getInstance(main).getUserLogin().getId());
        assertTrue(main.isFinishing());
    }

    /** Taps the book on the home grid and hands the billing stand-in's answer back to the main screen. */
    private static void buy(MainSherkLockActivity main, GridView grid, int position) {
        grid.performItemClick(null, position, position);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The payment screen must be started for a result with request code 582.
        assertEquals(582, started.requestCode);
        // The payment activity is created from the started intent, and its result code and data
        // are handed back through receiveResult, as the system would return them.
        PaymentActivity billing = Robolectric.buildActivity(PaymentActivity.class, started.intent).create().get();
        shadowOf(main).receiveResult(started.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        Host.run(1500);
    }

    private static ArrayList<String> orderedIds(Activity main) {
        // Fetches order page 1 through the model layer and keeps only the book ids.
        String reply = call(listener -> ModelManager.getMyOrder(main, 1, false, listener));
        ArrayList<String> ids = new ArrayList<>();
        for (Book book : ParserUtility.parseMyOrder(reply)) ids.add(book.getId());
        return ids;
    }

    @Test
    public void billingAnswersUnpaidUnlessTheTestPaysThenTheOrderIsRecorded() {
        signIn("bea@example.com");
        MainSherkLockActivity main = main();
        GridView grid = ((PullToRefreshGridView) screen(main).getView().findViewById(R.id.grvBook)).getRefreshableView();
        int position = 0;
        Book book = (Book) grid.getAdapter().getItem(position);
        // Skips free, preview and already bought books, so the chosen book is one whose tap goes
        // to payment.
        while (book.getPrice() == 0 || book.isChapterPreview() || book.isPurchased()) {
            book = (Book) grid.getAdapter().getItem(++position);
        }
        buy(main, grid, position);
        // By default the payment screen answers unpaid: the cancel toast shows, no order exists,
        // and the book stays unbought.
        assertEquals("Annulé!", toast());
        assertTrue(orderedIds(main).isEmpty());
        assertFalse(book.isPurchased());

        // The paid answer is switched on only around the second purchase and reset in finally, so
        // a failure cannot leave it on for other tests.
        PaymentActivity.setTestAnswerPaid(true);
        try {
            buy(main, grid, position);
        } finally {
            PaymentActivity.setTestAnswerPaid(false);
        }
        assertEquals("Paiement effectué avec succès!", toast());
        assertTrue(book.isPurchased());
        // Exactly one order exists, and it is for this book.
        assertEquals(book.getId(), orderedIds(main).get(0));
        assertEquals(1, orderedIds(main).size());
    }
}
