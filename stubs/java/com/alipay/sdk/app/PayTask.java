// Stand-in for the Alipay SDK's PayTask.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no Alipay here, so a payment answers unpaid (resultStatus 6001, cancelled) unless a
 * test has set another result.
 */
public class PayTask {

	private static String testResultStatus;

	/** Called only by tests: the resultStatus later payments answer with (null: unpaid again). */
	public static void setTestResult(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	/** Keys resultStatus, result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (testResultStatus != null) {
			result.put("resultStatus", testResultStatus);
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "用户取消");
		}
		result.put("result", "");
		return result;
	}
}
