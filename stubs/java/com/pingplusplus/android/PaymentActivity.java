// Stand-in for the Ping++ SDK's PaymentActivity (the app starts it as .wxapi.WXPayEntryActivity).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * No payment channel is here, so it closes at once answering unpaid (pay_result "cancel") unless
 * a test has set another result.
 */
public class PaymentActivity extends Activity {

	private static String testPayResult;

	/** Called only by tests: the pay_result later payments answer with (null: "cancel" again). */
	public static void setTestResult(String payResult) {
		testPayResult = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent and its charge go unread; Ping++'s own activity pays with that
		// charge.
		Intent data = new Intent();
		if (testPayResult != null) {
			data.putExtra("pay_result", testPayResult);
			data.putExtra("error_msg", "");
		} else {
			data.putExtra("pay_result", "cancel");
			data.putExtra("error_msg", "user_cancelled");
		}
		data.putExtra("extra_msg", "");
		setResult(RESULT_OK, data);
		finish();
	}
}
