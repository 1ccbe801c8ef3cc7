package com.taldelin.cookn;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubs.GooglePlusStandIn;
import stubs.PinterestStandIn;

// Starts the stand-ins of stubs/ once, at the addresses that the build's settings give the library
public class StandIns {
	public static final String PINTEREST = System.getProperty("pinterest.url");
	public static final String GOOGLE_PLUS = System.getProperty("googleplus.url");
	public static final int BUDGET = 300;
	private static boolean started;

	public static synchronized void start() throws IOException {
		if (started)
			return;
		PinterestStandIn.main(new String[] { port(PINTEREST), "4", String.valueOf(BUDGET) });
		GooglePlusStandIn.main(new String[] { port(GOOGLE_PLUS), "cook@mail.example", "g-secret" });
		started = true;
	}

	private static String port(String url) {
		return url.substring(url.lastIndexOf(':') + 1);
	}

	public static String get(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
