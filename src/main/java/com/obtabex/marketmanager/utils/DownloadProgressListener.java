package com.obtabex.marketmanager.utils;

/**
 * Receives download progress as an int size.
 */
public interface DownloadProgressListener {

	/**
	 * 监听下载大小
	 * @param size
	 */
	public void onDownloadSize(int size);
}
