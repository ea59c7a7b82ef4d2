/*
 * Formats Unix timestamps given in seconds as Chinese year-month-day strings.
 */
package com.obtabex.marketmanager.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String toSimpleTime(long time) {
		// Converts seconds to milliseconds for Date.
		Date d = new Date(time * 1000L);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		return sf.format(d);
	}
}
