/*
 * Drives the settings screen end to end: sign in, open the drawer's settings entry, toggle
 * keep-screen-on, move the font-size seek bar and tick cache deletion, then search for a book,
 * open its first chapter in the reader and check there that each setting took effect. The list
 * helper waits until an adapter has rows before a click is made on it. Host.next is used to get
 * the activity the previous click opened, so the search, chapter-list and reader steps have to run
 * in this order.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.DetailBookActivity;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.activity.SearchActivity;
import com.lorlenor.quick.config.GlobalValue;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingFragmentTest extends AppTest {
    /**
     * Calls Host.run(100) before looking the list up, then polls with until() until the adapter
     * reports at least one row, so a click on position 0 has a row to hit.
     */
    private static ListView list(Activity activity, int id) {
        Host.run(100);
        ListView list = activity.findViewById(id);
        until(() -> list.getCount() > 0);
        return list;
    }

    /**
     * Masks out the single keep-screen-on bit, so other window flags cannot change the result.
     */
    private static boolean screenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void screenOnTextSizeAndCacheDeletionAreApplied() {
        signIn("ann@example.com");
        MainSherkLockActivity main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 6, 0);
        // Position 6 of the drawer is the settings entry this test relies on; the run comes before
        // the checkboxes are looked up in the shown fragment.
        Host.run(200);
        main.findViewById(R.id.chkScreenOn).performClick();
        assertTrue(screenOn(main));
        main.findViewById(R.id.chkScreenOn).performClick();
        assertFalse(screenOn(main));
        main.findViewById(R.id.chkScreenOn).performClick();
        // The third click leaves the option on, and a freshly built main activity must also keep
        // the screen on, so the choice has to outlive the first activity.
        assertTrue(screenOn(Robolectric.buildActivity(MainSherkLockActivity.class).setup().get()));
        SeekBar size = main.findViewById(R.id.sbFontSize);
        // Calls the seek bar's listener directly with progress 8 and fromUser true, as a drag
        // would; the test expects this to give a 20sp title, converted to pixels next so it
        // compares in getTextSize's unit.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 8, true);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, main.getResources().getDisplayMetrics());
        main.findViewById(R.id.chkDeleteCache).performClick();

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.txtSearch)).setText("Island Road");
        search.findViewById(R.id.btnSearch).performClick();
        list(search, R.id.lsvBook).performItemClick(null, 0, 0);
        // The book click opened the chapter list; clicking its first chapter opens the reader
        // fetched on the next line.
        list(Host.next(), R.id.lsvChapter).performItemClick(null, 0, 0);
        DetailBookActivity reader = (DetailBookActivity) Host.next();
        Host.run(200);
        assertTrue(screenOn(reader));
        assertEquals(px, ((TextView) reader.findViewById(R.id.lblTitle)).getTextSize(), 0.01);
        reader.findViewById(R.id.btnNextPage).performClick();
        // The path is taken from the current chapter after the next-page click; the file must
        // exist once the page label shows text and be gone after leaving the reader, since
        // delete-cache was ticked.
        File pdf = new File(GlobalValue.currentChapter.getCacheAttachedFileUrl());
        until(() -> reader.findViewById(R.id.lblPage) != null && ((TextView) reader.findViewById(R.id.lblPage)).getText().length() > 0);
        assertTrue(pdf.exists());
        reader.findViewById(R.id.btnTopBack).performClick();
        assertFalse(pdf.exists());
    }
}
