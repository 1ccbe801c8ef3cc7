package com.taldelin.cookn.pinterest.api;

public class PinterestPinsData {
	private PinterestAPIPin[] data;
	private PinterestPage page;

	public PinterestAPIPin[] getData() {
		return data;
	}

	public void setData(PinterestAPIPin[] data) {
		this.data = data;
	}

	public void setPage(PinterestPage page) {
		this.page = page;
	}

	public PinterestPage getPage() {
		return page;
	}
}
