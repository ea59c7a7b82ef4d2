/*
 * Defines seven distinct integer codes, from 0x0401 to 0x0407, for liveness steps (mouth, head
 * shake, long and near focus shots, pose photo taken, blink) and for face registration.
 */
package com.obtabex.marketmanager.facerecognization.face.db;

public class StaticArguments {
	/**活体检测时使用开启嘴巴的意义*/
	public static final int FACE_OPEN_MOUTH = 0x0401;
	/**活体检测时使用左右摇摆头部意义*/
	public static final int FACE_SHAKE_HEAD = 0x0402;
	/**活体检测时使用长焦距拍照判断真实人脸意义*/
	public static final int FACE_LENGTH_LONG = 0x0403;
	/**活体检测时使用短焦距拍照判断真实人脸意义*/
	public static final int FACE_LENGTH_NEAR = 0x0404;
	/**活体检测时判断已经使用姿态动作拍过照片意义*/
	public static final int FACE_HAS_TAKE_PPICTURE = 0x0405;
	/**活体检测时使用眨眼睛意义*/
	public static final int FACE_EYE_BLINK = 0x0407;
	/**活体检测时注册人脸意义*/
	public static final int REG_FACE = 0x0406;
}
