/*
 * Checks whether the camera parameters list auto focus among the supported focus modes, and treats
 * a null list as unsupported.
 */
package com.rentavan.idcardscanner.lib;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机参数相关的小工具。
 */
@SuppressWarnings("deprecation")
public class CameraUtil {

	/** 相机是否支持自动对焦 */
	public static boolean isSupportAutoFocus(Camera.Parameters params) {
		List<String> modes = params.getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}
}
