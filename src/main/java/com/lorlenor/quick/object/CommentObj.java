/*
 * Holds one comment on a chapter: ids for the comment, chapter and book, the writer's name, the
 * text, a time value and a status. All of these are set and read through plain accessors with no
 * checks.
 */
package com.lorlenor.quick.object;

public class CommentObj {
	private int id;
	private int chapterId;
	private int bookId;
	private String name;
	private String content;
	/**
	 * Stored as a long and passed through unchanged.
	 */
	private long datetime;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
