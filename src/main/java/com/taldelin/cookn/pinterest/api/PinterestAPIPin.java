/*
 * Pin record with id, link, note and URL strings. LazyPin extends it, adding an image, so it can
 * serve as a Pin.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestAPIPin {
	private String id;
	private String link;
	private String note;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
