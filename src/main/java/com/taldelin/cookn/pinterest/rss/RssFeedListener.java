/*
 * Callback that supplies an RssPin and takes two no-argument notifications.
 */
package com.taldelin.cookn.pinterest.rss;

public interface RssFeedListener {

	RssPin getRandomRecipe();

	void setWorked();

	void completed();
}
