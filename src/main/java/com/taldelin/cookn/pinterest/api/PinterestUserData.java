/*
 * Envelope whose data member holds the PinterestUser that getCurrentUser reads from /v1/me.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestUserData {
	private PinterestUser data;

	public PinterestUser getData() {
		return data;
	}

	public void setData(PinterestUser data) {
		this.data = data;
	}
}
