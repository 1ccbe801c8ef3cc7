/*
 * Record of one feed board: username, name, feed id and display name are fixed by the constructor,
 * and only the display order can change, through its setter.
 */
package com.taldelin.cookn.pinterest.rss;

// A feed board, as a line of PinterestRss.oldDefaultFeeds: username->name->feed id->display name->order
public class RssBoard {
	private String username;
	private String name;
	private String feedId;
	private String displayname;
	/**
	 * Stays 0 when the four-argument constructor is used; the example prints this value as the
	 * board's position.
	 */
	private int displayOrder;

	public RssBoard(String username, String name, String feedId, String displayname) {
		this.username = username;
		this.name = name;
		this.feedId = feedId;
		this.displayname = displayname;
	}

	/**
	 * Chains to the four-argument constructor first, then sets the order.
	 */
	public RssBoard(String username, String name, String feedId, String displayname, int displayOrder) {
		this(username, name, feedId, displayname);
		this.displayOrder = displayOrder;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public String getFeedId() {
		return feedId;
	}

	public String getDisplayname() {
		return displayname;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
