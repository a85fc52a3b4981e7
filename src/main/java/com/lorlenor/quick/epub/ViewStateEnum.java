/*
 * Names three view states: books, notes and invisible.
 */
package com.lorlenor.quick.epub;

public enum ViewStateEnum {
	books,
	notes,
	invisible
}
