package com.lorlenor.quick.modelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.config.WebServicesConfig;
import com.lorlenor.quick.object.Book;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The backend's rules as the app reads them. */
public class ModelManagerTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ArrayList<Book> books(int page) {
        return ParserUtility.parseListBooks(call(l -> ModelManager.getBooks(app, page, false, l)));
    }

    private boolean running(String email) throws Exception {
        return ParserUtility.parseStatusDevice(call(l -> ModelManager.checkDevice(app, email, false, l))) && !GlobalValue.isExpired;
    }

    @Test
    public void pagesHoldTenBooksAndTheLastPageTheRest() {
        String first = call(l -> ModelManager.getBooks(app, 1, false, l));
        assertEquals(3, ParserUtility.getTotalBookPage(first));
        assertEquals(10, ParserUtility.parseListBooks(first).size());
        assertEquals("Atoms at Home", ParserUtility.parseListBooks(first).get(0).getTitle());
        assertEquals("Salt and Stone", books(2).get(0).getTitle());
        assertEquals(3, books(3).size());
        assertEquals(0, books(4).size());
    }

    @Test
    public void onlyABookWithAnOrderIsPurchased() {
        String userId = signIn("amy@example.com").getId();
        assertFalse(ParserUtility.isSuccessStatus(call(l -> ModelManager.orderBook(app, userId, "12", "1", 1.0, false, l))));
        assertTrue(ParserUtility.isSuccessStatus(call(l -> ModelManager.orderBook(app, userId, "12", "1", 4.0, false, l))));
        for (Book book : books(1)) assertEquals(book.getTitle(), book.getTitle().equals("Bridges"), book.isPurchased());
        signIn("bob@example.com");
        for (Book book : books(1)) assertFalse(book.getTitle(), book.isPurchased());
    }

    @Test
    public void aBookmarkTogglesOnThenOff() {
        signIn("kim@example.com");
        assertTrue(ParserUtility.isSuccessStatus(call(l -> ModelManager.bookmark(app, "1", "3", "5", l))));
        ArrayList<Book> marks = ParserUtility.parseListBookmark(call(l -> ModelManager.getBookmark(app, false, l)));
        assertEquals("1 3 2 5", marks.get(0).getId() + " " + marks.get(0).getChapterId() + " " + marks.get(0).getBookMark() + " " + marks.get(0).getChapterIndex());
        assertTrue(ParserUtility.isSuccessStatus(call(l -> ModelManager.bookmark(app, "1", "3", "5", l))));
        assertEquals(0, ParserUtility.parseListBookmark(call(l -> ModelManager.getBookmark(app, false, l))).size());
    }

    @Test
    public void aUserIsExpiredOnlyInSubscriptionModeUntilPaid() throws Exception {
        signIn("sub@example.com");
        assertTrue(running("sub@example.com"));
        server.setSubscriptionMode(true);
        assertFalse(running("sub@example.com"));
        assertTrue(GlobalValue.isExpired);
        server.grantSubscription("sub@example.com");
        HttpURLConnection pay = (HttpURLConnection) new URL(WebServicesConfig.subscription(app) + "/pay?email=sub@example.com").openConnection();
        pay.setInstanceFollowRedirects(false);
        assertEquals(302, pay.getResponseCode());
        assertTrue(running("sub@example.com"));
    }
}
