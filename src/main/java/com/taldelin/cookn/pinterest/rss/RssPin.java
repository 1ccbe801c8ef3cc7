/*
 * Mutable record of one feed item with six string fields: title, link, image, description, source
 * link and favicon source. Each starts null, and each setter stores its value as given, with no
 * checks or trimming.
 */
package com.taldelin.cookn.pinterest.rss;

public class RssPin {
	private String title;
	private String link;
	private String image;
	private String description;
	/**
	 * Kept apart from link; the two are set and read independently.
	 */
	private String sourceLink;
	private String faviconSource;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSourceLink() {
		return sourceLink;
	}

	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}

	public String getFaviconSource() {
		return faviconSource;
	}

	public void setFaviconSource(String faviconSource) {
		this.faviconSource = faviconSource;
	}
}
