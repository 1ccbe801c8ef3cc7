/*
 * Envelope of a PinterestPin array plus its PinterestPage, shaped like PinterestAPIPinBody but
 * typed with PinterestPin.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestPinsData {
	private PinterestPin[] data;
	private PinterestPage page;

	public PinterestPin[] getData() {
		return data;
	}

	public void setData(PinterestPin[] data) {
		this.data = data;
	}

	public void setPage(PinterestPage page) {
		this.page = page;
	}

	public PinterestPage getPage() {
		return page;
	}
}
