/*
 * Builds a Pin from URL, note and image at construction; id and link stay null until set through
 * the inherited setters.
 */
package com.taldelin.cookn.pinterest4j.core.api;

import com.taldelin.cookn.pinterest.api.PinterestAPIPin;
import com.taldelin.cookn.pinterest4j.Pin;

public class LazyPin extends PinterestAPIPin implements Pin {
	private final String image;

	public LazyPin(String url, String note, String image) {
		setUrl(url);
		setNote(note);
		this.image = image;
	}

	public String getImage() {
		return image;
	}
}
