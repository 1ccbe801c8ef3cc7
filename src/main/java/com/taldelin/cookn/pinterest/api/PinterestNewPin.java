/*
 * Fields for creating a pin: target board, note, link and image URL. The snake-case image_url name
 * carries into its accessors; all four are strings, null until set.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestNewPin {
	private String board;
	private String note;
	private String link;
	private String image_url;

	public String getBoard() {
		return board;
	}

	public void setBoard(String board) {
		this.board = board;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
