package com.obtabex.marketmanager.order;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的同步结果。取 Map 里的 resultStatus 和 result；
 * resultStatus 为 "9000" 表示支付成功。
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if ("resultStatus".equals(key)) {
				resultStatus = rawResult.get(key);
			} else if ("result".equals(key)) {
				result = rawResult.get(key);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
