/*
 * Paging info from a list response; a null next ends paging, and the three-argument
 * getPinsFromBoard resumes from next.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestPage {
	private String cursor;
	private String next;

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public String getCursor() {
		return cursor;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getNext() {
		return next;
	}
}
