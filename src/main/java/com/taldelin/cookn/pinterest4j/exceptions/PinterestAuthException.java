/*
 * Checked exception that may be thrown with or without a message.
 */
package com.taldelin.cookn.pinterest4j.exceptions;

public class PinterestAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public PinterestAuthException() {
	}

	public PinterestAuthException(String message) {
		super(message);
	}
}
