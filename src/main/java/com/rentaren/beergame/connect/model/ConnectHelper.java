/*
 * Builds NameValuePair form fields from plain values for request parameter lists.
 */
package com.rentaren.beergame.connect.model;

import org.apache.http.NameValuePair;

public class ConnectHelper {

	public static NameValuePair newNameValuePair(final String name,
			final String value) {
		NameValuePair nvp = new NameValuePair() {

			@Override
			public String getValue() {
				return value;
			}

			@Override
			public String getName() {
				return name;
			}
		};
		return nvp;

	}

	/**
	 * The value goes through String.valueOf(Object), so a null Integer becomes the text "null".
	 */
	public static NameValuePair newNameValuePair(String name, Integer value) {
		return newNameValuePair(name, String.valueOf(value));
	}

}
