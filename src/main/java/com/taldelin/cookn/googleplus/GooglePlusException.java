/*
 * Checked exception the share flow throws, then catches, to report a failed login.
 */
package com.taldelin.cookn.googleplus;

public class GooglePlusException extends Exception {

	private static final long serialVersionUID = -7833656671859478574L;

	GooglePlusException(String message, Throwable t) {
		super(message);
	}
}
