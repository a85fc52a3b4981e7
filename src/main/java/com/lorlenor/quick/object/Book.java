/*
 * Holds one book record: title, author, publisher, image, description, price and a purchased flag.
 * It also carries one chapter's details: id, title, image, type, time, index, direct link and
 * preview flag, plus a bookmark value. Fields start at Java defaults (null, 0, false) and change
 * only through the setters; nothing is checked or derived.
 */
package com.lorlenor.quick.object;

public class Book {
	/**
	 * Kept as text, while bookId below is an int. Each is set separately and nothing keeps the two
	 * in step.
	 */
	private String id;
	private int bookId;
	private String title;
	private String author;
	private String publisher;
	private String image;
	private String desc;
	private double price;
	/**
	 * Starts false and changes only through setIsPurchased.
	 */
	private boolean purchased;
	private int chapterId;
	private String titleChapter;
	private int bookMark;
	private String imageChapter;
	private int typeChapter;
	private String time;
	private int chapterIndex;
	private String directUrl;
	/**
	 * Starts false and changes only through setIsChapterPreview.
	 */
	private boolean chapterPreview;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void setIsPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getTitleChapter() {
		return titleChapter;
	}

	public void setTitleChapter(String titleChapter) {
		this.titleChapter = titleChapter;
	}

	public int getBookMark() {
		return bookMark;
	}

	public void setBookMark(int bookMark) {
		this.bookMark = bookMark;
	}

	public void setImageChapter(String imageChapter) {
		this.imageChapter = imageChapter;
	}

	public void setTypeChapter(int typeChapter) {
		this.typeChapter = typeChapter;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setDirectUrl(String directUrl) {
		this.directUrl = directUrl;
	}

	public boolean isChapterPreview() {
		return chapterPreview;
	}

	public void setIsChapterPreview(boolean chapterPreview) {
		this.chapterPreview = chapterPreview;
	}
}
