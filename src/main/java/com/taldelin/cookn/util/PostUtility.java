/*
 * Reads an HTTP entity body into a String, decoding with UTF-8 only when the content type names no
 * charset.
 */
package com.taldelin.cookn.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class PostUtility {

	public static String readHtml(HttpEntity entity) throws IOException {
		return EntityUtils.toString(entity, "UTF-8");
	}
}
