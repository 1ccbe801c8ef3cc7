/*
 * Callbacks through which the share flow reports progress, success, failure and rejected logins.
 */
package com.taldelin.cookn.googleplus;

public interface GooglePlusListener {

	void completed();

	void markProgress(int progress);

	void failed(String message);

	void loginFailed();
}
