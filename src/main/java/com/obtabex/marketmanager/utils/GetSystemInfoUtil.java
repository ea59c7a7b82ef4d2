/*
 * Reads device identifiers from TelephonyManager and turns every failure into an empty string, so
 * callers can compare or concatenate results without null checks. getImeiOrMeid uses the single
 * legacy id, and getImeiAndMeid chooses per-slot calls by API level.
 */
package com.obtabex.marketmanager.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取设备识别码（IMEI/MEID）。读不到（没有权限或没有电话功能）时给空串，不给 null。
 */
public class GetSystemInfoUtil {

	/** 旧系统：getDeviceId 给出 IMEI 或 MEID */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getImeiOrMeid(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id == null ? "" : id;
	}

	/** 新系统：两个卡槽的 IMEI（imei1、imei2）和 MEID（meid） */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static Map<String, String> getImeiAndMeid(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		String imei1 = null, imei2 = null, meid = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getImei(slot) and getMeid exist from API 26. Below that only the single device id is
			// read, so imei2 and meid stay "".
			if (Build.VERSION.SDK_INT >= 26) {
				imei1 = tm.getImei(0);
				imei2 = tm.getImei(1);
				meid = tm.getMeid();
			} else {
				imei1 = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// All three keys are always present, even when the try block failed before any value was
		// read.
		map.put("imei1", imei1 == null ? "" : imei1);
		map.put("imei2", imei2 == null ? "" : imei2);
		map.put("meid", meid == null ? "" : meid);
		return map;
	}
}
