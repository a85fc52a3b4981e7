/*
 * Holds one menu entry: a title and icon id fixed at construction, plus a selected flag, which is
 * the only part that can change.
 */
package com.lorlenor.quick.object;

public class MenuObj {
	private String title;
	private int icon;
	private boolean select;

	public MenuObj(String title, int icon, boolean select) {
		this.title = title;
		this.icon = icon;
		this.select = select;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
