/*
 * Static string checks and formatting helpers. The validators trim before matching, except
 * isPassword, and the parsers fall back to a default value instead of throwing.
 */
package com.obtabex.marketmanager.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** 字符串工具 */
public class StringUtil {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");

	/** null、空串或 "null" */
	public static boolean isNullOrEmpty(String s) {
		// The literal text "null" also counts as empty, including with spaces around it, as in "
		// null ".
		return s == null || s.trim().length() == 0 || "null".equals(s.trim());
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 空串或只有空格 */
	public static boolean isEmptys(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 验证码和支付密码：只能是数字 */
	public static boolean isPassword(String s) {
		// No length limit and no trimming: "" fails, "007" passes and " 12" fails.
		return s != null && DIGITS.matcher(s).matches();
	}

	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s.trim()).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/** 保留两位小数 */
	public static String getTwoPoint(String s) {
		try {
			// "1.5" gives "1.50"; null or unparseable input such as "abc" gives "0.00". Rounding
			// follows DecimalFormat's default HALF_EVEN mode.
			return new DecimalFormat("0.00").format(Double.parseDouble(s));
		} catch (Exception e) {
			return "0.00";
		}
	}

	public static int toInt(String s, int defValue) {
		try {
			// Null input throws inside the try and returns defValue, like any other bad input.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 倒计时：毫秒 → 时:分:秒 */
	public static String format(long millis) {
		long s = millis / 1000;
		// 3723000 ms is 3723 s, printed as 01:02:03. Hours do not wrap at 24, so 90000 s shows
		// 25:00:00.
		return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** "yyyy-MM-dd HH:mm:ss" 或秒数 → 刚刚 / N分钟前 / N小时前 / N天前 / 原日期 */
	public static String toFriendlyTimeStr(String time) {
		Date date;
		try {
			// An all-digit string is read as Unix seconds and multiplied to milliseconds. Anything
			// else is parsed with the date pattern, and input that fails to parse is returned
			// unchanged.
			if (DIGITS.matcher(time).matches()) {
				date = new Date(Long.parseLong(time) * 1000);
			} else {
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
			}
		} catch (Exception e) {
			return time;
		}
		// Elapsed seconds. A future time gives a negative diff and falls into "刚刚". For example,
		// 7200 s ago gives "2小时前", and 40 days ago (more than 2592000 s) gives the plain date.
		long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400 * 30) {
			return diff / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
