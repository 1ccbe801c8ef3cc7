/*
 * Wraps an org.json JSONObject in a small read-only API; nested objects are wrapped directly
 * rather than reparsed from text.
 */
package com.taldelin.cookn.core.json;

import org.json.JSONObject;

public class JsonObject {
	private final JSONObject json;

	public JsonObject(String json) {
		this(new JSONObject(json));
	}

	private JsonObject(JSONObject json) {
		this.json = json;
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public JsonObject getAsJsonObject(String key) {
		return new JsonObject(json.getJSONObject(key));
	}

	/**
	 * Gives fallback when the key is absent or JSON null; a number or boolean comes back as its
	 * text.
	 */
	public String getAsString(String key, String fallback) {
		return json.optString(key, fallback);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
