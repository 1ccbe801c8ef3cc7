/*
 * Checked exception for pin failures; the package-private constructor also keeps a cause.
 */
package com.taldelin.cookn.pinit;

public class PinitException extends Exception {

	private static final long serialVersionUID = -7833656671859478574L;

	PinitException(String message, Throwable t) {
		super(message, t);
	}

	public PinitException(String message) {
		super(message);
	}

}
