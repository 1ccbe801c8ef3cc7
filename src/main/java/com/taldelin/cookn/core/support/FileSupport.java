/*
 * Resolves files under a .cookn folder in the user's home directory, creating that folder on each
 * call if it is missing.
 */
package com.taldelin.cookn.core.support;

import java.io.File;

public class FileSupport {
	private static final String WORKSPACE = ".cookn";

	public static File getWorkspaceFile(String name) {
		File workspace = new File(System.getProperty("user.home"), WORKSPACE);
		if (!workspace.exists())
			workspace.mkdirs();
		return new File(workspace, name);
	}

	/**
	 * Only the workspace folder is created; the pin_rss and feeds subfolders are not made here.
	 */
	public static File getPinterestFile(String name) {
		return new File(getWorkspaceFile("pin_rss"), name);
	}

	// The feeds folder itself when name is null
	public static File getFeedFile(String name) {
		File feeds = getWorkspaceFile("feeds");
		return name == null ? feeds : new File(feeds, name);
	}
}
