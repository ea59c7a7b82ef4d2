/*
 * Writes a bitmap as JPEG at quality 90 to a fixed file under MyConfig.path, creating the
 * directory if needed and replacing any earlier file. Errors are printed and swallowed, so callers
 * get no sign of failure.
 */
package com.obtabex.marketmanager.utils;

import android.graphics.Bitmap;

import com.obtabex.marketmanager.net.MyConfig;

import java.io.File;
import java.io.FileOutputStream;

/** 把头像图片存到 SD 卡的应用目录（MyConfig.path + "head.jpg"） */
public class SaveReadFile {

	public void saveBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(MyConfig.path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, "head.jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
