// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: GET/POST (form or multipart with files) and file download over HttpURLConnection on a worker thread, callbacks on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static Handler mainHandler;

	private int connectTimeout = 15 * 1000;
	private int soTimeout = 15 * 1000;

	public HttpUtils() {
	}

	/** 连接超时(毫秒) */
	public HttpUtils configTimeout(int timeout) {
		this.connectTimeout = timeout;
		return this;
	}

	/** 读取超时(毫秒) */
	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	private static synchronized Handler main() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/** 发送请求，结果为响应文本 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// send returns nothing in this stub, so a request cannot be cancelled; xUtils' send
		// returns an HttpHandler with cancel().
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// Every call goes to the network in this stub; xUtils' HttpUtils can answer a repeated GET
		// from its HttpCache.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = openRequest(method, url, params);
					int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					String body = in == null ? "" : new String(readAll(in), charsetOf(conn.getContentType()));
					String reason = conn.getResponseMessage();
					conn.disconnect();
					if (code >= 300) {
						fail(callBack, new HttpException(code, reason), reason);
					} else {
						@SuppressWarnings("unchecked")
						T result = (T) body;
						succeed(callBack, new ResponseInfo<T>(code, result));
					}
				} catch (IOException e) {
					fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
				}
			}
		});
	}

	/**
	 * 下载到target。autoResume: 文件已有内容时从断点续传；autoRename: 按服务器给的文件名改名。
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				try {
					long existing = autoResume && file.isFile() ? file.length() : 0;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(connectTimeout);
					conn.setReadTimeout(soTimeout);
					if (existing > 0) {
						conn.setRequestProperty("Range", "bytes=" + existing + "-");
					}
					int code = conn.getResponseCode();
					if (code == 416 && existing > 0) {
						// 文件已经完整
						conn.disconnect();
						succeed(callBack, new ResponseInfo<File>(code, file));
						return;
					}
					if (code >= 300) {
						String reason = conn.getResponseMessage();
						conn.disconnect();
						fail(callBack, new HttpException(code, reason), reason);
						return;
					}
					boolean append = code == 206;
					long done = append ? existing : 0;
					long length = conn.getContentLength();
					final long total = length < 0 ? -1 : length + done;
					File parent = file.getAbsoluteFile().getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buf = new byte[8192];
						int n;
						long lastReport = 0;
						long reported = -1;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							long now = System.currentTimeMillis();
							// Progress goes out at most every 300 ms here, whatever the callback
							// asks for; xUtils' RequestCallBack carries its own rate setting.
							if (now - lastReport >= 300) {
								lastReport = now;
								reported = done;
								loading(callBack, total, done);
							}
						}
						if (reported != done) {
							loading(callBack, total, done);
						}
					} finally {
						out.close();
						in.close();
					}
					String disposition = conn.getHeaderField("Content-Disposition");
					conn.disconnect();
					if (autoRename && disposition != null) {
						Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
						if (m.find()) {
							File renamed = new File(file.getAbsoluteFile().getParentFile(), new File(m.group(1)).getName());
							if (!renamed.exists() && file.renameTo(renamed)) {
								file = renamed;
							}
						}
					}
					succeed(callBack, new ResponseInfo<File>(code, file));
				} catch (IOException e) {
					fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
				}
			}
		});
	}

	private HttpURLConnection openRequest(HttpMethod method, String url, RequestParams params) throws IOException {
		List<String[]> fields = params == null ? null : params.getBodyParams();
		Map<String, File> files = params == null ? null : params.getFileParams();
		if (method == HttpMethod.GET && fields != null && !fields.isEmpty()) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + formEncode(fields);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(soTimeout);
		conn.setRequestMethod(method.name());
		if (method == HttpMethod.POST) {
			conn.setDoOutput(true);
			if (files != null && !files.isEmpty()) {
				writeMultipart(conn, fields, files);
			} else {
				byte[] body = (fields == null ? "" : formEncode(fields)).getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
		}
		return conn;
	}

	private static String formEncode(List<String[]> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : fields) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static void writeMultipart(HttpURLConnection conn, List<String[]> fields, Map<String, File> files)
			throws IOException {
		String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (fields != null) {
			for (String[] p : fields) {
				out.writeBytes("--" + boundary + "\r\n");
				out.write(("Content-Disposition: form-data; name=\"" + p[0] + "\"\r\n").getBytes("UTF-8"));
				out.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				out.write((p[1] == null ? "" : p[1]).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File f = e.getValue();
			out.writeBytes("--" + boundary + "\r\n");
			out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + f.getName()
					+ "\"\r\n").getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(f);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.writeBytes("\r\n");
		}
		out.writeBytes("--" + boundary + "--\r\n");
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			Matcher m = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
			if (m.find()) {
				return m.group(1);
			}
		}
		return "UTF-8";
	}

	private static <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static <T> void fail(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static <T> void loading(final RequestCallBack<T> callBack, final long total, final long current) {
		main().post(new Runnable() {
			@Override
			public void run() {
				// isUploading is always false because only download progress is reported here;
				// xUtils also reports multipart upload progress with true.
				callBack.onLoading(total, current, false);
			}
		});
	}
}
