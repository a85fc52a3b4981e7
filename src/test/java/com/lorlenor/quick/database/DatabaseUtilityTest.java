/*
 * Exercises the local database helpers in one pass. A book is inserted and then found by id, and
 * chapters of that book are stored and read back singly and as a list. After that a bookmark is
 * cleared, and two history entries are listed. chapter fixes the book id at "7" and builds the
 * attached file from the chapter id, so every chapter it makes belongs to the inserted book.
 */
package com.lorlenor.quick.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.Chapter;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseUtilityTest extends AppTest {
    private static Chapter chapter(String id, String title, String bookMarkIndex) {
        Chapter c = new Chapter();
        c.setId(id);
        c.setBookId("7");
        c.setTitle(title);
        c.setCurrentBookMarkIndex(bookMarkIndex);
        c.setType(1);
        c.setAttachedFile("http://host/files/ch" + id + ".pdf");
        return c;
    }

    @Test
    public void booksChaptersHistoryAndBookmarksRoundTrip() {
        Application app = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.setId("7");
        book.setTitle("The Paper Fleet");
        book.setAuthor("A");
        book.setPublisher("P");
        book.setImage("I");
        book.setDesc("D");
        assertFalse(DatabaseUtility.checkBookExists(app, "7"));
        DatabaseUtility.insertBook(app, book);
        assertTrue(DatabaseUtility.checkBookExists(app, "7"));

        DatabaseUtility.insertChapter(app, chapter("31", "Two", "4"));
        // Chapter 31 is inserted before chapter 30, which is what fixes the list order checked
        // below.
        DatabaseUtility.insertChapter(app, chapter("30", "One", "0"));
        Chapter read = DatabaseUtility.getChapterById(app, "31");
        // All five stored fields are joined into one string, so a single assertion covers the full
        // round trip.
        assertEquals("7 Two 4 1 http://host/files/ch31.pdf", read.getBookId() + " " + read.getTitle() + " "
                + read.getCurrentBookMarkIndex() + " " + read.getType() + " " + read.getAttachedFile());
        // An id that was never stored gives null, not an empty chapter.
        assertNull(DatabaseUtility.getChapterById(app, "99"));
        ArrayList<Chapter> stored = DatabaseUtility.getListChapterByBook(app, "7");
        // The list comes back as 31 then 30, in insertion order, not in ascending id order.
        assertEquals("31 30", stored.get(0).getId() + " " + stored.get(1).getId());

        // Clearing the bookmark of chapter 31 resets its index from 4 to 0.
        assertTrue(DatabaseUtility.removeBookMark(app, "7", "31"));
        assertEquals("0", DatabaseUtility.getChapterById(app, "31").getCurrentBookMarkIndex());
        // The same chapter under book 8 reports false, so the book id has to match.
        assertFalse(DatabaseUtility.removeBookMark(app, "8", "31"));

        DatabaseUtility.addHistory(app, "7", 0, "30", "c", "The Paper Fleet", "One", "I");
        DatabaseUtility.addHistory(app, "7", 1, "31", "c", "The Paper Fleet", "Two", "I");
        ArrayList<Book> history = DatabaseUtility.getListHistory(app);
        assertEquals(2, history.size());
        // History is newest first: the second addHistory call, chapter 31 "Two", sits at index 0.
        assertEquals("Two 31", history.get(0).getTitleChapter() + " " + history.get(0).getChapterId());
        assertEquals("One", history.get(1).getTitleChapter());
    }
}
