/*
 * Minimal board record carrying only a name, null until set.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestBoard {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
