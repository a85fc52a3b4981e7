/*
 * Tests ParserUtility against replies fetched through ModelManager from the test server and
 * against hand-written strings. Status matching ignores case, a page count is returned only with a
 * success status, and a parsed list stops at the first item that lacks an expected key.
 * parseListBookmark also appends one value per parsed bookmark to GlobalValue.listBookmarkByUser
 * without clearing it, so values already there stay in front.
 */
package com.lorlenor.quick.modelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.config.GlobalValue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParserUtilityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void statusIsSuccessIgnoringCaseAndPageCountNeedsIt() {
        assertTrue(ParserUtility.isSuccessStatus("{\"status\":\"Success\"}"));
        assertFalse(ParserUtility.isSuccessStatus("{\"status\":\"ERROR\",\"message\":\"x\"}"));
        assertFalse(ParserUtility.isSuccessStatus("{\"message\":\"x\"}"));
        assertFalse(ParserUtility.isSuccessStatus("<html>Bad gateway</html>"));
        // The first page of books from the test server reports three pages in all.
        assertEquals(3, ParserUtility.getTotalBookPage(call(l -> ModelManager.getBooks(app, 1, false, l))));
        assertEquals(3, ParserUtility.getTotalBookPage("{\"status\":\"success\",\"allpage\":3}"));
        // allpage is ignored when the status is not success, and text that is not JSON also gives
        // 0 rather than throwing.
        assertEquals(0, ParserUtility.getTotalBookPage("{\"status\":\"ERROR\",\"allpage\":3}"));
        assertEquals(0, ParserUtility.getTotalBookPage("not json"));
    }

    @Test
    public void anItemMissingAKeyEndsTheListAndBookmarksAppendToTheSharedList() throws Exception {
        JSONObject books = new JSONObject(call(l -> ModelManager.getBooks(app, 1, false, l)));
        // With author removed from the third book, only the two books before it are expected back.
        books.getJSONArray("data").getJSONObject(2).remove("author");
        assertEquals(2, ParserUtility.parseListBooks(books.toString()).size());
        signIn("pat@example.com");
        call(l -> ModelManager.bookmark(app, "1", "3", "0", l));
        call(l -> ModelManager.bookmark(app, "2", "14", "0", l));
        String marks = call(l -> ModelManager.getBookmark(app, false, l));
        // A value added by hand before parsing must survive, which shows the parser appends rather
        // than replaces.
        GlobalValue.listBookmarkByUser.add("99");
        assertEquals(2, ParserUtility.parseListBookmark(marks).size());
        // The values come back as 14 then 3, the reverse of the order the bookmarks were made,
        // after the hand-added 99.
        assertEquals(Arrays.asList("99", "14", "3"), GlobalValue.listBookmarkByUser);
        JSONObject broken = new JSONObject(marks);
        broken.getJSONArray("data").getJSONObject(1).remove("last chapter");
        // Removing last chapter from the second item leaves one bookmark, and 14 is appended a
        // second time, so repeated parses add duplicates.
        assertEquals(1, ParserUtility.parseListBookmark(broken.toString()).size());
        assertEquals(Arrays.asList("99", "14", "3", "14"), GlobalValue.listBookmarkByUser);
    }
}
