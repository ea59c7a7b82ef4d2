package com.obtabex.marketmanager.jpush;

/** 极光推送的小工具 */
public class ExampleUtil {

	/** null、空串或只有空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
