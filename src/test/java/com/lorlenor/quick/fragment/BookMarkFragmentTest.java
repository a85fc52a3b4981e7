/*
 * Checks the signed-in user's bookmark list. Two bookmarks made through the model layer show as
 * book and chapter titles in the grid, and the bookmarked book is stored locally. The list is then
 * reloaded and paged as more bookmarks are added. Setting the changed flag before a pause and
 * resume brings in a further bookmark.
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
import com.lorlenor.quick.database.DatabaseUtility;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshGridView;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BookMarkFragmentTest extends AppTest {
    private void bookmark(Application app, String bookId, String chapterId, String index) {
        // The request goes through the inherited call helper, which supplies the listener.
        call(listener -> ModelManager.bookmark(app, bookId, chapterId, index, listener));
    }

    @Test
    public void listsTheUsersBookmarkedChaptersAndTheListReloadsAfterItsLastPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("bea@example.com");
        bookmark(app, "1", "3", "2");
        bookmark(app, "5", "42", "0");
        ActivityController<MainSherkLockActivity> screen = Robolectric.buildActivity(MainSherkLockActivity.class).setup();
        MainSherkLockActivity main = screen.get();
        ((ListView) main.findViewById(R.id.drawer_list2)).performItemClick(null, 2, 2);
        Host.run(1500);
        PullToRefreshGridView grid = main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getView().findViewById(R.id.grvBook);
        Adapter books = grid.getRefreshableView().getAdapter();
        assertEquals(2, books.getCount());
        Book first = (Book) books.getItem(0), second = (Book) books.getItem(1);
        // Each row carries both the book title and the bookmarked chapter's title.
        assertEquals("The Clockmaker: Pictures", first.getTitle() + ": " + first.getTitleChapter());
        assertEquals("The Island Road: The pocket edition", second.getTitle() + ": " + second.getTitleChapter());
        // Showing the bookmarks leaves book 5 in the local database.
        assertTrue(DatabaseUtility.checkBookExists(app, "5"));
        main.findViewById(R.id.btnChange).performClick();
        PullToRefreshListView list = main.findViewById(R.id.lsvBook);
        pull(list, false);
        Host.run(1000);
        // Adds 11 bookmarks, chapters 4 to 14, with an empty book id, which brings the total to
        // 13.
        for (int chapter = 4; chapter < 15; chapter++) bookmark(app, "", "" + chapter, "0");
        pull(list, true);
        Host.run(1500);
        // The list view counts one header row, so 13 bookmarks show as 14 rows.
        assertEquals(13 + 1, list.getRefreshableView().getCount());
        pull(list, false);
        Host.run(1000);
        // Paging up past the last page leaves the count at 13 and adds no duplicate rows.
        assertEquals(13 + 1, list.getRefreshableView().getCount());
        bookmark(app, "", "15", "0");
        // In this test, the static flag set before pause and resume is what makes the list pick up
        // the 14th bookmark.
        BookMarkFragment.bookmarkChanged = true;
        screen.pause().resume();
        Host.run(1500);
        assertEquals(14 + 1, list.getRefreshableView().getCount());
        // The test ends by pulling the list while offline.
        pullOffline(main, list);
    }
}
