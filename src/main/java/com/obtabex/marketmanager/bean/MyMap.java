/*
 * Wraps an Integer-to-Boolean HashMap, which is itself serializable; the map can be set but not
 * read here.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 可放进 Intent 的故障选中表
 */
public class MyMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<Integer, Boolean> map;

	public void setMap(HashMap<Integer, Boolean> map) {
		this.map = map;
	}
}
