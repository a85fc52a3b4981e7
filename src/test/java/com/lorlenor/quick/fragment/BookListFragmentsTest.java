package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshBase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BookListFragmentsTest extends AppTest {
    private MainSherkLockActivity main;

    private void open(int row) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, row, 0);
        Host.run(1500);
    }

    private AbsListView grid() {
        return ((PullToRefreshBase<AbsListView>) main.findViewById(R.id.grvBook)).getRefreshableView();
    }

    /** Drags the shown list down (dy > 0) or up by hand, then lets the page load. */
    private void pull(float dy) {
        PullToRefreshBase<?> view = main.findViewById(R.id.grvBook);
        if (!view.isShown()) view = main.findViewById(R.id.lsvBook);
        AbsListView list = (AbsListView) view.getRefreshableView();
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        Host.run(100);
        System.out.println("DBG " + dy + " first=" + list.getFirstVisiblePosition() + " last=" + list.getLastVisiblePosition() + " n=" + list.getCount() + " cc=" + list.getChildCount() + " top=" + (list.getChildAt(0) == null ? -1 : list.getChildAt(0).getTop()) + " h=" + list.getHeight()+ " vh=" + view.getHeight());
        long t = SystemClock.uptimeMillis();
        float y = 300;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
            y += dy / 2;
        }
        Host.run(1500);
    }

    private int count() {
        return grid().getAdapter().getCount();
    }

    private String first() {
        return ((Book) grid().getAdapter().getItem(0)).getTitle();
    }

    @Test
    public void eachListPagesUpAndReloadsDown() {
        signIn("ann@example.com");
        main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        int[] rows = {0, 2, 3, 4};
        String[] firsts = {"Hello, Ocean", "Hello, Ocean", "Milo and the Moon", "Atoms at Home"};
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != 0) open(rows[i]);
            assertEquals(firsts[i], 10, count());
            assertEquals(firsts[i], first());
            pull(-400);
            assertEquals(20, count());
            pull(-400);
            Set<String> ids = new HashSet<>();
            for (int j = 0; j < count(); j++) ids.add(((Book) grid().getAdapter().getItem(j)).getId());
            assertEquals(23, ids.size());
            ShadowToast.reset();
            pull(-400);
            assertEquals(23, count());
            assertEquals(main.getString(R.string.more_data), toast());
            pull(400);
            assertEquals(10, count());
            assertEquals(firsts[i], first());
        }
    }

    @Test
    public void listRowsSkipTheHeaderGridCellsDoNot() {
        signIn("ann@example.com");
        main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        open(3);
        grid().performItemClick(null, 0, 0);
        Intent fromGrid = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btnChange).performClick();
        ListView list = ((PullToRefreshBase<ListView>) main.findViewById(R.id.lsvBook)).getRefreshableView();
        assertEquals(11, list.getCount());
        list.performItemClick(null, 1, 0);
        Intent fromList = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btnChange).performClick();
        assertEquals("Milo and the Moon", fromGrid.getStringExtra("title"));
        assertEquals(fromGrid.getStringExtra("bookId"), fromList.getStringExtra("bookId"));
    }
}
