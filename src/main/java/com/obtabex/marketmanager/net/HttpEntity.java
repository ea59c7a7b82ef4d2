package com.obtabex.marketmanager.net;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 访问服务器：把参数 POST 到 MyConfig.host + 接口地址，返回服务器的应答。
 * 连接失败或应答不是 200 时返回空字符串，HandleAsync 再把它交给 parse("")。
 */
public class HttpEntity {

	private static final int TIMEOUT = 15000;

	/** 表单参数（application/x-www-form-urlencoded） */
	public static String doPostLocal(String url, List<Pair> paras) {
		StringBuilder sb = new StringBuilder();
		try {
			if (paras != null) {
				for (Pair p : paras) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					if (p.getValue() != null) {
						sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
				}
			}
		} catch (Exception e) {
			return "";
		}
		return post(url, sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public static String doPost(String url, List<Pair> paras) {
		return doPostLocal(url, paras);
	}

	/** JSON 对象作为请求体 */
	public static String doPostLocalForJson(String url, JSONObject json) {
		return post(url, json.toString(), "application/json; charset=UTF-8");
	}

	/** JSON 数组作为请求体 */
	public static String doPostLocalForJsonArray(String url, JSONArray json) {
		return post(url, json.toString(), "application/json; charset=UTF-8");
	}

	private static String post(String url, String body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(MyConfig.host + url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
