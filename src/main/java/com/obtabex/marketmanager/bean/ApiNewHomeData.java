/*
 * Notice id and digest text, both read-only strings.
 */
package com.obtabex.marketmanager.bean;

/**
 * 首页公告
 */
public class ApiNewHomeData {

	private String id;
	private String digest;

	public String getId() {
		return id;
	}

	public String getDigest() {
		return digest;
	}
}
