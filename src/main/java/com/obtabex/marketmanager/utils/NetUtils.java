/*
 * Sends JSON over HTTP POST with Apache HttpClient and parses the reply into a JSONObject,
 * returning null on any failure. The two uri-based methods prepend MyConfig.host, set 7000 ms
 * timeouts, log request and reply, and map each network error to a log line. The json-only
 * overload posts to a fixed server address with 5000 ms timeouts and discards every exception.
 * Each call builds its own DefaultHttpClient and blocks the calling thread until a reply or a
 * timeout.
 */
package com.obtabex.marketmanager.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import com.obtabex.marketmanager.net.MyConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
	static String TAG = "NetUtils";

	/**
	 * Http发送Post请求（带url和参数）
	 * 
	 * @param uri
	 *            请求路径
	 * @param json
	 *            请求参数
	 *            
	 */
	public static JSONObject HttpPostData(String uri, String json) {
		Log.i(TAG, "-----------------网络请求开始--------------------");
		Log.i(TAG, "请求服务端uri： " + uri);
		Log.i(TAG, "客户端请求json:  " + json);
		// Set only after the reply has parsed; the finally block returns null whenever it is still
		// false, which also turns any unchecked exception into a null result.
		boolean flag=false;
		try {
			// 7000 ms for both connecting and reading, as in getData.
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 7000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 7000);
			// uri is appended directly to MyConfig.host, so the separator between them must come
			// from one of the two.
			HttpPost httppost = new HttpPost(MyConfig.host + uri);
			// The body is encoded as UTF-8 and labelled application/json.
			StringEntity s = new StringEntity(json, "utf-8");    
			s.setContentEncoding("UTF-8");    
			s.setContentType("application/json");
			//将请求实体放入到httppost中
			httppost.setEntity(s);
			HttpResponse response = httpclient.execute(httppost);
			int code = response.getStatusLine().getStatusCode();
			Log.i(TAG, "访问服务器的结果码： " + code);
			// Any other status, such as 404 or 500, returns null without reading the body.
			if (code == 200) {
				String rev = EntityUtils.toString(response.getEntity());
				Log.i(TAG, "服务器返回的json:  " + rev);
				Log.i(TAG, "-----------------网络请求完成--------------------");
				// A body that is not a JSON object throws JSONException here, ending in null.
				JSONObject obj = new JSONObject(rev);
				flag=true;
				return obj;
			}
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (ConnectTimeoutException e) {
			Log.d("err", "与服务器建立连接超时");
			return null;
		} catch (SocketTimeoutException e) {
			Log.d("err", "从服务器获取响应数据超时");
			return null;
		} catch (NoHttpResponseException e) {
			Log.d("err", "无服务器响应");
			return null;
		} catch (HttpHostConnectException e) {
			Log.d("err", "Http主机连接错误，检查是否为同一个网段");
			return null;
		} catch (ConnectException e) {
			return null;
		} catch (IOException e) {
			// IOException stays last because every earlier catch except ParseException and
			// JSONException handles a subclass of it; moving it up would make those catches
			// unreachable and fail to compile.
			e.printStackTrace();
			return null;
		}finally{
			if(!flag){
				return null;
			}
		}
		
	}

	/**
	 * Http发送Post请求（仅带url）
	 * 
	 * @param uri
	 *            请求路径
	 *            
	 */
	public static JSONObject getData(String uri) {
		Log.i(TAG, "-----------------网络请求开始--------------------");
		Log.i(TAG, "请求服务端uri： " + uri);
		boolean flag=false;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					7000);// 连接超时
			HttpConnectionParams
					.setSoTimeout(httpclient.getParams(), 7000);// 读取超时
			HttpPost httppost = new HttpPost(MyConfig.host + uri);
			// Unlike HttpPostData, this POST carries no entity, so the server receives an empty
			// body.
			HttpResponse response = httpclient.execute(httppost);
			int code = response.getStatusLine().getStatusCode();
			Log.i(TAG, "访问服务器的结果码： " + code);
			if (code == 200) {
				String rev = EntityUtils.toString(response.getEntity());
				JSONObject obj = new JSONObject(rev);
				Log.i(TAG, "服务器返回的json:  " + obj);
				Log.i(TAG, "-----------------网络请求完成--------------------");
				flag=true;
				return obj;
			}
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (ConnectTimeoutException e) {
			Log.d("err", "与服务器建立连接超时");
			return null;
		} catch (SocketTimeoutException e) {
			Log.d("err", "从服务器获取响应数据超时");
			return null;
		} catch (NoHttpResponseException e) {
			Log.d("err", "无服务器响应");
			return null;
		} catch (HttpHostConnectException e) {
			Log.d("err", "Http主机连接错误，检查是否为同一个网段");
			return null;
		} catch (ConnectException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			if(!flag){
				return null;
			}
		}
	}
	
	
	/**
	 *  Http发送Post请求（不带url）
	 */
	public static JSONObject HttpPostData(String json) {
		Log.i(TAG, "-----------------网络请求开始--------------------");
		// Stays null unless a 200 reply parses, and is returned as is after any exception.
		JSONObject responesJsonObject = null;
		try {
			Log.i(TAG, "请求服务端uri： http://192.168.0.110/tyhc_server/TyhcManagerServer");
			Log.i(TAG, "客户端请求json:  " + json);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpPost httppost = new HttpPost("http://192.168.0.107/tyhc_server/TyhcManagerServer");
			// No charset or content type is given, so the library's default encoding applies to
			// the body rather than UTF-8.
			httppost.setEntity(new StringEntity(json));
			HttpResponse response = httpclient.execute(httppost);
			int code = response.getStatusLine().getStatusCode();
			Log.i(TAG, "访问服务器的结果码： " + code);
			if (code == 200) {
				String rev = EntityUtils.toString(response.getEntity());
				Log.i(TAG, "服务器返回的json:  " + rev);
				Log.i(TAG, "-----------------网络请求完成--------------------");
				responesJsonObject = new JSONObject(rev);
			}
		} catch (Exception e) {
		}
		// Because the catch above does nothing, failures leave no log entry and callers only see
		// null.
		return responesJsonObject;
	}
	
}
