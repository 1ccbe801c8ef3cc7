/*
 * Mutable bean linking a board id and title to a username; all three are strings, null until set,
 * and nothing here checks them.
 */
package com.taldelin.cookn.pinterest;

public class UserBoard {
	private String boardid;
	private String title;
	private String username;

	public String getBoardid() {
		return boardid;
	}

	public void setBoardid(String boardid) {
		this.boardid = boardid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
