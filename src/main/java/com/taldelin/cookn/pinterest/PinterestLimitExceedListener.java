/*
 * Single-method callback for an exceeded API limit, answering with an int.
 */
package com.taldelin.cookn.pinterest;

public interface PinterestLimitExceedListener {

	int apiLimitExceeded();
	
}
