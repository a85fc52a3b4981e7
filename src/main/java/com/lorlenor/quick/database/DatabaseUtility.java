/*
 * Static methods stand in front of a helper whose constructor is private, so outside code reaches
 * the tables only through them. Lookups go through exists, which only asks whether some row
 * matches, or query, which hands every row to an IRowMapper and collects the results in order.
 * Book and chapter inserts go through insert, where a ParameterBinder fills the placeholders of a
 * compiled statement. Book and chapter rows are keyed by id, while history rows have no key and
 * gain one row per addHistory call.
 */
package com.lorlenor.quick.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lorlenor.quick.database.binder.BookBinder;
import com.lorlenor.quick.database.binder.ChapterBinder;
import com.lorlenor.quick.database.mapper.ChapterMapper;
import com.lorlenor.quick.database.mapper.HistoryMapper;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.Chapter;

import java.util.ArrayList;

/**
 * The local database: books and chapters kept for offline reading, and the reading history. Each
 * call opens the database, creating its tables on first use, and closes it again.
 */
public class DatabaseUtility extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "quick.db";
	/**
	 * onCreate runs only when no database file exists yet; SQLiteOpenHelper calls onUpgrade when
	 * this number is raised.
	 */
	private static final int DATABASE_VERSION = 1;

	private DatabaseUtility(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id columns are primary keys, so inserting an id that is already present fails with a
		// constraint error; checkBookExists and checkChapterExists answer that question first.
		db.execSQL("CREATE TABLE book (id TEXT PRIMARY KEY, title TEXT, author TEXT, publisher TEXT, image TEXT, description TEXT)");
		db.execSQL("CREATE TABLE chapter (id TEXT PRIMARY KEY, bookId TEXT, title TEXT, bookMarkIndex TEXT, type INTEGER, attachment TEXT)");
		// No key or unique constraint here, so the same chapter can appear many times; time holds
		// epoch milliseconds and is used for ordering.
		db.execSQL("CREATE TABLE history (bookId TEXT, chapterIndex INTEGER, chapterId TEXT, content TEXT, bookTitle TEXT, chapterTitle TEXT, bookImage TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static boolean checkBookExists(Context context, String bookId) {
		return exists(context, "SELECT 1 FROM book WHERE id = ?", bookId);
	}

	public static void insertBook(Context context, Book book) {
		insert(context, "INSERT INTO book (id, title, author, publisher, image, description) VALUES (?, ?, ?, ?, ?, ?)",
				new BookBinder(), book);
	}

	public static boolean checkChapterExists(Context context, String chapterId) {
		return exists(context, "SELECT 1 FROM chapter WHERE id = ?", chapterId);
	}

	public static void insertChapter(Context context, Chapter chapter) {
		insert(context, "INSERT INTO chapter (id, bookId, title, bookMarkIndex, type, attachment) VALUES (?, ?, ?, ?, ?, ?)",
				new ChapterBinder(), chapter);
	}

	/** Returns null when the chapter is not stored. */
	public static Chapter getChapterById(Context context, String chapterId) {
		ArrayList<Chapter> list = query(context, "SELECT * FROM chapter WHERE id = ?", new String[] { chapterId },
				new ChapterMapper());
		// id is the primary key, so at most one row matches.
		return list.isEmpty() ? null : list.get(0);
	}

	/** The stored chapters of a book in the order they were stored; never null. */
	public static ArrayList<Chapter> getListChapterByBook(Context context, String bookId) {
		return query(context, "SELECT * FROM chapter WHERE bookId = ? ORDER BY rowid", new String[] { bookId },
				new ChapterMapper());
	}

	/** Clears the stored chapter's bookmark index; true when the chapter was stored. */
	public static boolean removeBookMark(Context context, String bookId, String chapterId) {
		SQLiteDatabase db = new DatabaseUtility(context).getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			// Written as the text "0" to match the TEXT column.
			values.put("bookMarkIndex", "0");
			// update returns how many rows changed; zero means no stored chapter had both this
			// book id and this chapter id.
			return db.update("chapter", values, "bookId = ? AND id = ?", new String[] { bookId, chapterId }) > 0;
		} finally {
			db.close();
		}
	}

	/** Whether the history holds this chapter of this book. */
	public static boolean checkExistsBook(Context context, String bookId, String chapterId) {
		return exists(context, "SELECT 1 FROM history WHERE bookId = ? AND chapterId = ?", bookId, chapterId);
	}

	public static void addHistory(Context context, String bookId, int chapterIndex, String chapterId, String content,
			String bookTitle, String chapterTitle, String bookImage) {
		SQLiteDatabase db = new DatabaseUtility(context).getWritableDatabase();
		try {
			// Values are bound as arguments rather than pasted into the SQL, so quotes in titles
			// or content cannot break the statement; time is the current epoch milliseconds.
			db.execSQL("INSERT INTO history (bookId, chapterIndex, chapterId, content, bookTitle, chapterTitle, bookImage, time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { bookId, chapterIndex, chapterId, content, bookTitle, chapterTitle, bookImage, System.currentTimeMillis() });
		} finally {
			db.close();
		}
	}

	/** The reading history, newest first (see HistoryMapper for the fields set). */
	public static ArrayList<Book> getListHistory(Context context) {
		// rowid DESC breaks ties between rows written in the same millisecond, putting the later
		// insert first.
		return query(context, "SELECT * FROM history ORDER BY time DESC, rowid DESC", new String[0], new HistoryMapper());
	}

	private static boolean exists(Context context, String sql, String... args) {
		SQLiteDatabase db = new DatabaseUtility(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// moveToFirst is true exactly when the query returned a row, which is all this needs.
			return cursor.moveToFirst();
		} finally {
			// The cursor is closed before the database that produced it.
			cursor.close();
			db.close();
		}
	}

	private static void insert(Context context, String sql, ParameterBinder binder, Object obj) {
		SQLiteDatabase db = new DatabaseUtility(context).getWritableDatabase();
		try {
			SQLiteStatement statement = db.compileStatement(sql);
			// The binder fills the placeholders in order, so BookBinder and ChapterBinder must
			// follow the column lists in the SQL above.
			binder.bind(statement, obj);
			statement.executeInsert();
		} finally {
			db.close();
		}
	}

	private static <T> ArrayList<T> query(Context context, String sql, String[] args, IRowMapper<T> mapper) {
		ArrayList<T> list = new ArrayList<T>();
		SQLiteDatabase db = new DatabaseUtility(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// The cursor already stands on the row; getPosition passes its zero-based index as
				// rowNum.
				list.add(mapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
			db.close();
		}
		// Empty, not null, when nothing matches.
		return list;
	}
}
