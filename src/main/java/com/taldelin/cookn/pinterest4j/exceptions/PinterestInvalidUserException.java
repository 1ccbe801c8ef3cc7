/*
 * Checked exception that always carries a message; it has no no-argument constructor.
 */
package com.taldelin.cookn.pinterest4j.exceptions;

public class PinterestInvalidUserException extends Exception {

	private static final long serialVersionUID = 1L;

	public PinterestInvalidUserException(String message) {
		super(message);
	}
}
