/*
 * Named durations held in milliseconds, e.g. ONE_HOUR is 3600 × 1000 = 3600000.
 */
package com.taldelin.cookn.core.util;

public enum Timespan {
	FIVE_SECONDS(5000L), TEN_SECONDS(10000L), ONE_HOUR(3600000L);

	private final long milliseconds;

	private Timespan(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	public long milliseconds() {
		return milliseconds;
	}
}
