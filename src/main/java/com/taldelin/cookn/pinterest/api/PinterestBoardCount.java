/*
 * Holds a board's pin, collaborator and follower counts as plain ints, each of which stays 0 until
 * set.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestBoardCount {
	private int pins;
	private int collaborators;
	private int followers;

	public int getPins() {
		return pins;
	}

	public void setPins(int pins) {
		this.pins = pins;
	}

	public int getCollaborators() {
		return collaborators;
	}

	public void setCollaborators(int collaborators) {
		this.collaborators = collaborators;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

}
