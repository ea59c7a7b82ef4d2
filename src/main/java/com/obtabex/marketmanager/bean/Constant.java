/*
 * Four int result codes, 0 to 3: server connection failure, request success, request failure and
 * malformed JSON.
 */
package com.obtabex.marketmanager.bean;

public class Constant {

	/** 连接服务器失败 */
	public static final int CONNECT_SERVER_ERROR = 0;
	/** 请求数据成功 */
	public static final int REQUEST_SUCCESSFUL = 1;
	/** 请求数据失败 */
	public static final int REQUEST_FAILURE = 2;
	/** json数据不规范 */
	public static final int JSON_PARSE_ERROR = 3;

}
