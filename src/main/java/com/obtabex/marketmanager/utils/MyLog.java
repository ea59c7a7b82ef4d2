/*
 * Wraps android.util.Log and System.out so every call passes through the static isShowLog flag,
 * and setting it false silences all output. Callers use the static methods directly; getSingleton
 * lazily builds one instance without synchronization.
 */
package com.obtabex.marketmanager.utils;

import android.util.Log;

public class MyLog {
	/**
	 * Read on every call, so one change affects all logging at once.
	 */
	private static boolean isShowLog = true;// 是否打印日志
	
	private static MyLog singleton = null;

	public static MyLog getSingleton() {
		if (singleton == null) {
			singleton = new MyLog();
		}
		return singleton;
	}
	
	public static void i(String info, String msg) {
		if (isShowLog) 
			Log.i(info, msg);
	}
	
	public static void d(String info, String msg) {
		if (isShowLog) 
			Log.d(info, msg);
	}

	public static void e(String info, String msg) {
		if (isShowLog) 
			Log.e(info, msg);
	}

	public static void v(String info, String msg) {
		if (isShowLog) 
			Log.v(info, msg);
	}

	public static void w(String info, String msg) {
		if (isShowLog)
			Log.w(info, msg);
	}

	public static void w(String info, String msg, Exception e) {
		if (isShowLog) 
			Log.w(info, msg, e);
	}

	public static void println(Object msg) {
		if (isShowLog) 
			System.out.println(msg);
	}
}
