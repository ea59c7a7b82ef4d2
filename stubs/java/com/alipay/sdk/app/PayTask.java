// Stand-in for the Alipay SDK's PayTask.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no Alipay here, so a payment answers unpaid (resultStatus 6001, cancelled) unless a
 * test has set another result. A paid result (9000) is also reported to the seller's server, as
 * Alipay does: the order string is posted to its notify_url, when it has one.
 */
public class PayTask {

	private static String testResultStatus;

	/** Called only by tests: the resultStatus later payments answer with (null: unpaid again). */
	public static void setTestResult(String resultStatus) {
		testResultStatus = resultStatus;
	}

	/**
	 * The activity is ignored and no payment screen opens, unlike the SDK, which shows Alipay's
	 * pay page.
	 */
	public PayTask(Activity activity) {
	}

	/** Keys resultStatus, result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (testResultStatus != null) {
			result.put("resultStatus", testResultStatus);
			result.put("memo", "");
			if ("9000".equals(testResultStatus)) {
				notifySeller(orderInfo);
			}
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "用户取消");
		}
		result.put("result", "");
		return result;
	}

	private static void notifySeller(String orderInfo) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|&)notify_url=([^&]*)").matcher(orderInfo == null ? "" : orderInfo);
		if (!m.find()) {
			return;
		}
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					java.net.URLDecoder.decode(m.group(1), "UTF-8")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The order string itself is posted from this process, whereas in Alipay the seller is
			// notified by Alipay's own server.
			c.getOutputStream().write(orderInfo.getBytes("UTF-8"));
			c.getInputStream().close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}
}
