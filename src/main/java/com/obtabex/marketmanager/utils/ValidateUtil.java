/*
 * Static regex checks on trimmed input. Null always fails, except in isEmpty, where it counts as
 * empty.
 */
package com.obtabex.marketmanager.utils;

import java.util.regex.Pattern;

/** 输入校验 */
public class ValidateUtil {

	/** null 或只有空格 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobile(String str) {
		return str != null && Pattern.matches("^1\\d{10}$", str.trim());
	}

	/** 电话：手机号，或带不带区号的固定电话，如 010-12345678、12345678 */
	public static boolean isPhone(String str) {
		// The area code is 0 plus 2–3 digits with an optional hyphen, so "075512345678" passes as
		// 0755 + 12345678. "12345678901" passes only through isMobile.
		return isMobile(str)
				|| (str != null && Pattern.matches("^(0\\d{2,3}-?)?\\d{7,8}$", str.trim()));
	}

	/** 银行卡号：16到19位数字 */
	public static boolean isBankAccount(String str) {
		return str != null && Pattern.matches("^\\d{16,19}$", str.trim());
	}

	/** 邮箱 */
	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str.trim());
	}
}
