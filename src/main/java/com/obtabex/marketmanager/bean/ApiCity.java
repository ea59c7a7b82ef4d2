/*
 * Holds only a city name; it is read-only and null until filled.
 */
package com.obtabex.marketmanager.bean;

/**
 * 维修服务开通的城市
 */
public class ApiCity {

	private String name;

	public String getName() {
		return name;
	}
}
