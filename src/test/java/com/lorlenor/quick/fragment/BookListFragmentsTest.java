/*
 * Walks every drawer book list (home, new, most viewed, all books) through one cycle: a first page
 * of 10, a switch to list view and back, a page up to 20, and a failed page while the server is
 * down. The server is then restarted, and the test pages to all 23 books, gets the end-of-data
 * toast, reloads to 10, and pulls offline to an empty grid. A second test checks that grid and
 * list openings point at the same book and each add one view. The helpers share main, so a test
 * must build it before it calls open, grid or pull.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshBase;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class BookListFragmentsTest extends AppTest {
    private MainSherkLockActivity main;

    /**
     * row is a drawer position. The wait ends once the new fragment's first page has arrived.
     */
    private void open(int row) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, row, 0);
        Host.run(100);
        until(() -> count() > 0);
    }

    private AbsListView grid() {
        return ((PullToRefreshBase<AbsListView>) main.findViewById(R.id.grvBook)).getRefreshableView();
    }

    private void pull(boolean down, BooleanSupplier done) throws Exception {
        PullToRefreshBase view = main.findViewById(R.id.grvBook);
        // Pulls whichever of grid or list is on screen, because the view switch shows only one of
        // them at a time.
        pull(view.isShown() ? view : (PullToRefreshBase) main.findViewById(R.id.lsvBook), down);
        until(done);
    }

    private int count() {
        return grid().getAdapter().getCount();
    }

    private String first() {
        return ((Book) grid().getAdapter().getItem(0)).getTitle();
    }

    @Test
    public void eachListPagesUpAndReloadsDown() throws Exception {
        signIn("ann@example.com");
        main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        int[] rows = {0, 2, 3, 4};
        String[] firsts = {"Hello, Ocean", "Hello, Ocean", "Milo and the Moon", "Atoms at Home"};
        int[] titles = {R.string.menuHome, R.string.menuNewBook, R.string.menuMostViewed, R.string.menuAllBook};
        for (int i = 0; i < rows.length; i++) {
            // Row 0 is the home list that is already open when main is built, so it is only waited
            // for.
            if (rows[i] != 0) open(rows[i]);
            else until(() -> count() > 0);
            assertEquals(firsts[i], 10, count());
            assertEquals(firsts[i], first());
            assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.lblTopTitle)).getText().toString());
            MenuItem item = new RoboMenuItem(R.id.action_change_show_list);
            main.onOptionsItemSelected(item);
            assertTrue(firsts[i], main.findViewById(R.id.lsvBook).isShown());
            assertEquals(R.drawable.ic_grid, shadowOf(item.getIcon()).getCreatedFromResId());
            main.findViewById(R.id.btnChange).performClick();
            assertTrue(firsts[i], main.findViewById(R.id.grvBook).isShown());
            // down=false pages up, and the wait ends once the second page of 10 has been appended.
            pull(false, () -> count() > 10);
            assertEquals(20, count());
            server.stop();
            // With the server stopped the page request fails, so the wait ends when refreshing
            // stops rather than on a count.
            pull(false, () -> !refreshing(main.findViewById(R.id.grvBook)));
            // Host.server is cleared before startServer is called, and the test's server field is
            // replaced with the result.
            Host.server = null;
            server = Host.startServer();
            ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 1, 0);
            // Drawer row 1 is opened first so that reopening rows[i] starts the list again from
            // its first page.
            open(rows[i]);
            pull(false, () -> count() > 20);
            Set<String> ids = new HashSet<>();
            for (int j = 0; j < count(); j++) ids.add(((Book) grid().getAdapter().getItem(j)).getId());
            // Putting the ids into a set checks that the rows are 23 different books, with no page
            // repeated.
            assertEquals(23, ids.size());
            // Resetting first makes the wait below see only the toast raised by this pull.
            ShadowToast.reset();
            // One more page-up past the end shows the more_data toast and leaves the count at 23.
            pull(false, () -> toast() != null);
            assertEquals(23, count());
            assertEquals(main.getString(R.string.more_data), toast());
            // down=true reloads from the top and drops the list back to the first 10.
            pull(true, () -> count() == 10);
            assertEquals(firsts[i], 10, count());
            assertEquals(firsts[i], first());
            // Pulling offline empties the grid. The next online reload must bring 10 back without
            // showing the empty label.
            pullOffline(main, main.findViewById(R.id.grvBook));
            assertEquals(0, grid().getCount());
            pull(true, () -> count() == 10);
            assertFalse(main.findViewById(R.id.lblNoChappers).isShown());
        }
        open(0);
        main.findViewById(R.id.btnChange).performClick();
        // main is left in list view before a new main is built, and the new one opens in list
        // view, so the chosen view outlives the activity.
        main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.lsvBook).isShown());
    }

    @Test
    public void listRowsSkipTheHeaderGridCellsDoNotAndEachOpeningCountsAView() {
        signIn("ann@example.com");
        main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        open(2);
        // The grid has no header, so position 0 is the first book.
        String bookId = ((Book) grid().getAdapter().getItem(0)).getId();
        int views = views(bookId);
        grid().performItemClick(null, 0, 0);
        Intent fromGrid = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btnChange).performClick();
        ListView list = ((PullToRefreshBase<ListView>) main.findViewById(R.id.lsvBook)).getRefreshableView();
        // The list holds 11 rows: a header at position 0 plus the 10 books, so position 1 is the
        // same first book.
        assertEquals(11, list.getCount());
        list.performItemClick(null, 1, 0);
        Intent fromList = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btnChange).performClick();
        assertEquals("Hello, Ocean", fromGrid.getStringExtra("title"));
        assertEquals(fromGrid.getStringExtra("bookId"), fromList.getStringExtra("bookId"));
        Host.run(500);
        // The grid click and the list click each add one view on the server. Host.run lets both
        // view requests finish before the count is read.
        assertEquals(views + 2, views(bookId));
    }

    private int views(String bookId) {
        // Reads the server's view count through the overview request and parses it as an integer.
        return Integer.parseInt(ParserUtility.parseOverview(call(l -> ModelManager.getOverview(main, bookId, false, l))).getView());
    }
}
