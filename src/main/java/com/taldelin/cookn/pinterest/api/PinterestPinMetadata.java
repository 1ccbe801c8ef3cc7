/*
 * Holds a pin's metadata, which here carries only a PinterestPinLink.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestPinMetadata {
	private PinterestPinLink link;

	public PinterestPinLink getLink() {
		return link;
	}

	public void setLink(PinterestPinLink link) {
		this.link = link;
	}
}
