/*
 * Wraps a String-to-Object map; the wrapper serializes only if the map and every value in it are
 * serializable.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放进 Intent 的 Map
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
