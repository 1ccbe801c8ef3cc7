/*
 * Pairs an array of string entries with a PinterestPage; setData and getData share the array, not
 * a copy.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestAPISectionBody {
	private String[] data;
	private PinterestPage page;

	public String[] getData() {
		return data;
	}

	public void setData(String[] data) {
		this.data = data;
	}

	public PinterestPage getPage() {
		return page;
	}

	public void setPage(PinterestPage page) {
		this.page = page;
	}
}
