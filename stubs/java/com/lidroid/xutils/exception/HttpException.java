// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: a failed HTTP request, with the HTTP status code when the server answered.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	/** HTTP状态码，没有响应时为0 */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
