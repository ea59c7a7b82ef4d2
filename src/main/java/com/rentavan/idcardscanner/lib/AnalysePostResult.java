/*
 * Keeps a result string, a byte array and an Intent supplied to its constructor.
 */
package com.rentavan.idcardscanner.lib;

import android.content.Intent;

public class AnalysePostResult {

	private String result = null;
	private byte[] data = null;
	private Intent intent = null;


	public AnalysePostResult(String result, byte[] data, Intent intent) {
		this.result = result;
		this.data = data;
		this.intent = intent;
	}

	public void AnalyseData() {
	}
}
