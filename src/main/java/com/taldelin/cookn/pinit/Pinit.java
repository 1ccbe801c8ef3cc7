/*
 * Mutable bean carrying the fields for one pin post: media, description, title and target URL,
 * plus a username and password.
 */
package com.taldelin.cookn.pinit;

public class Pinit {
	/**
	 * Each of the six fields starts null, and each setter stores its string unchanged, with no
	 * validation, trimming or copying.
	 */
	private String media;
	private String description;
	private String title;
	private String url;
	private String username;
	private String password;

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
