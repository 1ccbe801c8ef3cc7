package com.taldelin.cookn.pinterest.api;

public class PinterestPinData {
	private PinterestAPIPin data;

	public PinterestAPIPin getData() {
		return data;
	}

	public void setData(PinterestAPIPin data) {
		this.data = data;
	}
}
