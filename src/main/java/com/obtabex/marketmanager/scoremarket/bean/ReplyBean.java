/*
 * Serializable so replies can travel in an Intent or Bundle; the version id stays fixed at 1.
 */
package com.obtabex.marketmanager.scoremarket.bean;

import java.io.Serializable;

/**
 * 晒单的一条回复
 */
public class ReplyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String con;

	public String getUsername() {
		return username;
	}

	public String getCon() {
		return con;
	}
}
