/*
 * Holds one chapter's data and answers two questions from shared state. It reports a bookmark by
 * looking its id up in GlobalValue.listBookmarkByUser. It reports a cached attachment by checking
 * for a file in the cache folder. The cache path comes from the attachment URL, so attachedFile
 * must be set before those calls.
 */
package com.lorlenor.quick.object;

import android.content.Context;

import com.lorlenor.quick.config.GlobalValue;

import java.io.File;

public class Chapter {
	private String id;
	private String bookId;
	private String title;
	private String currentBookMarkIndex;
	private int type;
	private String attachedFile;
	private String descriptionChapter;
	private boolean preview;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCurrentBookMarkIndex() {
		return currentBookMarkIndex;
	}

	public void setCurrentBookMarkIndex(String currentBookMarkIndex) {
		this.currentBookMarkIndex = currentBookMarkIndex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAttachedFile() {
		return attachedFile;
	}

	public void setAttachedFile(String attachedFile) {
		this.attachedFile = attachedFile;
	}

	public String getDescriptionChapter() {
		return descriptionChapter;
	}

	public void setDescriptionChapter(String descriptionChapter) {
		this.descriptionChapter = descriptionChapter;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setIsPreview(boolean preview) {
		this.preview = preview;
	}

	/**
	 * Follows the user's bookmarks as last loaded from the server (GlobalValue.updateListBookmark).
	 */
	public boolean isBookMark(Context context) {
		// Matches on the id string, so the answer is only as current as the shared list.
		return GlobalValue.listBookmarkByUser.contains(id);
	}

	/**
	 * The attachment's file in the cache folder, named after the last part of its URL.
	 */
	public String getCacheAttachedFileUrl() {
		// For attachedFile "files/a.pdf" this gives CACHE_FOLDER + "a.pdf". A value with no slash
		// is used whole, since lastIndexOf returns -1. A null attachedFile throws
		// NullPointerException.
		return GlobalValue.CACHE_FOLDER + attachedFile.substring(attachedFile.lastIndexOf("/") + 1);
	}

	public boolean isCacheAttachedFile() {
		// Only checks that the file exists, so a partly written file also counts as cached.
		return new File(getCacheAttachedFileUrl()).exists();
	}
}
