/*
 * Pairs an agent's username with an address, both plain mutable strings that nothing here checks
 * for null or empty.
 */
package com.obtabex.marketmanager.bean;

/**
 * 代理商：名称和地址
 */
public class AgentBean {

	private String username;
	private String address;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
