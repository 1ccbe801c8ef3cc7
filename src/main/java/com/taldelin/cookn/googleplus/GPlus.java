/*
 * Mutable bean holding an HTML file path, username, password and description as strings, each null
 * until set.
 */
package com.taldelin.cookn.googleplus;

public class GPlus {
	private String htmlFile;
	private String username;
	private String password;
	private String description;

	public String getHtmlFile() {
		return htmlFile;
	}

	public void setHtmlFile(String htmlFile) {
		this.htmlFile = htmlFile;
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

	/**
	 * The setter stores the value as given, with no checks, so getPassword returns exactly what
	 * was set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
