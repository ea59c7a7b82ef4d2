/*
 * Checks that a whole string is 1, then 3, 4, 5, 7 or 8, then nine digits.
 */
package com.obtabex.marketmanager.utils;

import android.text.TextUtils;

public class RecognizePhoneNumberUtil {
	
	/*判断是否为手机号码，空字符串返回false*/
	public static boolean isMobileNO(String mobiles) {  
		String telRegex = "1[34578]{1}\\d{9}$";
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		return mobiles.matches(telRegex);
	}
	
}
