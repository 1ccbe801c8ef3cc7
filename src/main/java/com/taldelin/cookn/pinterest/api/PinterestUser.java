/*
 * User profile record: id, username, first and last name, bio, creation time and a map of named
 * counts. Every field except counts is a string, and each setter stores its value unchanged.
 */
package com.taldelin.cookn.pinterest.api;

import java.util.Map;

public class PinterestUser {
	private String id;
	private String username;
	private String first_name;
	private String last_name;
	private String bio;
	private String created_at;
	/**
	 * Values are Integer, so looking up an absent key yields null, and unboxing that null to int
	 * throws NullPointerException.
	 */
	private Map<String, Integer> counts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public Map<String, Integer> getCounts() {
		return counts;
	}

	public void setCounts(Map<String, Integer> counts) {
		this.counts = counts;
	}
}
