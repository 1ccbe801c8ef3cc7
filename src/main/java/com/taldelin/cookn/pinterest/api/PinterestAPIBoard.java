/*
 * Board record as listed through the REST API: id, name, URL, description, creation time, pin
 * counts and owning username. The example prints the name, counts and URL, then passes name, URL
 * and id on to fetch that board's pins.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestAPIBoard {
	private String id;
	private String name;
	private String url;
	private String description;
	/**
	 * Kept as an unparsed string, so no date handling happens here.
	 */
	private String created_at;
	/**
	 * Null until set; getCounts().getPins() then throws NullPointerException, as it would in the
	 * example's print loop.
	 */
	private PinterestBoardCount counts;
	private String username;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public PinterestBoardCount getCounts() {
		return counts;
	}

	public void setCounts(PinterestBoardCount counts) {
		this.counts = counts;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
