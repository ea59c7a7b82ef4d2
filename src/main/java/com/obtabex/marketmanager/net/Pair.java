/*
 * Builds name-value form pairs, with helpers that take the value from a TextView's current text or
 * from a boolean's string form.
 */
package com.obtabex.marketmanager.net;

import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

public class Pair extends BasicNameValuePair {

	public Pair(String name, String value) {
		super(name, value);
	}

	public static Pair get(String key, TextView tv) {
		return new Pair(key, tv.getText().toString());
	}

	public static Pair get(String key, boolean value) {
		return new Pair(key, String.valueOf(value));
	}
}
