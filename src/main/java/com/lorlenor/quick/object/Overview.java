/*
 * Holds the details shown for one book: id, title, author, publisher, image, description, category
 * and view, all as text, plus a price. Every field is set and read through plain accessors with no
 * checks.
 */
package com.lorlenor.quick.object;

public class Overview {
	private String id;
	private String title;
	private String author;
	private String publisher;
	private String image;
	private String description;
	private String category;
	/**
	 * Kept as a String, so any number arrives as text.
	 */
	private String view;
	/**
	 * A boxed Double that stays null until set. Unboxing a null price into a double throws
	 * NullPointerException.
	 */
	private Double price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
