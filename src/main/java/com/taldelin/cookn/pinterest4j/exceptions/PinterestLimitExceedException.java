/*
 * Checked exception that can carry a PinterestPage alongside its message.
 */
package com.taldelin.cookn.pinterest4j.exceptions;

import com.taldelin.cookn.pinterest.api.PinterestPage;

public class PinterestLimitExceedException extends Exception {

	private static final long serialVersionUID = 1L;
	// The page to resume from
	private PinterestPage page;

	public PinterestLimitExceedException(String message) {
		super(message);
	}

	/**
	 * Only this constructor sets page; when the one-argument form is used, getPage returns null.
	 */
	public PinterestLimitExceedException(String message, PinterestPage page) {
		super(message);
		this.page = page;
	}

	public PinterestPage getPage() {
		return page;
	}
}
