/*
 * Common pin view; LazyPin implements it by extending PinterestAPIPin.
 */
package com.taldelin.cookn.pinterest4j;

public interface Pin {

	String getId();

	void setId(String id);

	String getLink();

	void setLink(String link);

	String getUrl();

	String getNote();

	String getImage();
}
