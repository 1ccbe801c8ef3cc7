/*
 * Mutable record tying a section id and username to a whole PinterestAPIBoard object, stored by
 * reference rather than by board id.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestAPISection {
	private String id;
	private String username;
	private PinterestAPIBoard board;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public PinterestAPIBoard getBoard() {
		return board;
	}

	public void setBoard(PinterestAPIBoard board) {
		this.board = board;
	}
}
