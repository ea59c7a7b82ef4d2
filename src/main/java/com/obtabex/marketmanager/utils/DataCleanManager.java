/*
 * Empties the app's cache and files directories and deletes databases by name. Each directory is
 * cleared recursively, but the directory itself is kept.
 */
package com.obtabex.marketmanager.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** 清除本应用的缓存、文件和数据库 */
public class DataCleanManager {

	/** 清除内部缓存（/data/data/包名/cache） */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 按名字删除数据库 */
	public static void cleanDatabaseByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	/** 清除内部文件（/data/data/包名/files） */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/** 清除外部缓存（/mnt/sdcard/android/data/包名/cache） */
	public static void cleanExternalCache(Context context) {
		// Runs only when external storage is mounted; a null external cache dir is also skipped by
		// the directory check.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/** 删除目录下的文件和子目录，目录本身保留 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					// Children go first because File.delete cannot remove a non-empty directory.
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}
}
