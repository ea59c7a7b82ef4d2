/*
 * Downloads one file over HTTP in two round trips. The constructor sends a GET only to check for a
 * 200 reply and read the Content-Length, then closes that connection. download opens a fresh GET
 * and streams the body to the save file. Callers construct first, read getFileSize to size a
 * progress display, then call download; both steps block on the network.
 */
package com.obtabex.marketmanager.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到 saveDir/snipemonster.apk（下载完成的通知按这个文件安装）。构造时连接服务器取得
 * 文件大小；download 按已下载的字节数回报进度，下完时回报的数等于 getFileSize()。
 * threadNum 是请求的下载线程数；这里只用一个连接顺序下载，不用它。
 */
public class FileDownloader {

	private static final String FILE_NAME = "snipemonster.apk";
	private static final int TIMEOUT = 15000;

	private String downloadUrl;
	private File saveFile;
	/**
	 * Length in bytes from the first request. It is always positive once construction succeeds,
	 * because getContentLength gives -1 when the server sends no length, and that case throws.
	 */
	private int fileSize;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		saveFile = new File(saveDir, FILE_NAME);
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 aborts construction, so no downloader exists without a
				// known size.
				throw new RuntimeException("server no response ");
			}
			fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				throw new RuntimeException("Unkown file size ");
			}
		} finally {
			conn.disconnect();
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/** 下载文件 */
	public void download(DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		InputStream in = null;
		FileOutputStream out = null;
		int downloadSize = 0;
		try {
			in = conn.getInputStream();
			// Opening the output truncates any earlier file of the same name, so an interrupted
			// transfer leaves a partial file in place of the old one.
			out = new FileOutputStream(saveFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// Progress is cumulative, not per chunk: reads of 8192, 8192 and 100 bytes report
				// 8192, 16384 and 16484.
				downloadSize += len;
				if (listener != null) {
					listener.onDownloadSize(downloadSize);
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
	}
}
