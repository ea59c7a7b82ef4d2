/*
 * Multiplies doubles in decimal, then rounds the product back to a double.
 */
package com.obtabex.marketmanager.utils;

import java.math.BigDecimal;

/** 精确的浮点数运算：用 BigDecimal 计算，避免 double 直接相乘的误差 */
public class ArithUtil {

	/** 两个数相乘，例如 0.1 × 3 得 0.3 而不是 0.30000000000000004 */
	public static double mul(double v1, double v2) {
		// Double.toString keeps the short decimal form, e.g. "0.1", not the long binary expansion.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}
}
