/*
 * Holds one category's id and title for reading, plus order and status values that are set here
 * but not read back.
 */
package com.lorlenor.quick.object;

public class CatagoryObj {
	private int id;
	private String title;
	private int order;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
