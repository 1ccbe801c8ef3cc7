/*
 * Holds one PinterestPin under the name data, as a response envelope.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestPinData {
	private PinterestPin data;

	public PinterestPin getData() {
		return data;
	}

	public void setData(PinterestPin data) {
		this.data = data;
	}
}
