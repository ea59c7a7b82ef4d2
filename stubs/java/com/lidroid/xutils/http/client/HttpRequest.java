// Stand-in for xUtils 2 (com.lidroid.xutils) HttpRequest: holds the HttpMethod choice for HttpUtils.send.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	/**
	 * Only two verbs here; xUtils' HttpMethod also has PUT and DELETE.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
