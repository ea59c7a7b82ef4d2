// Stand-in for xUtils 2 (com.lidroid.xutils) Selector: names the bean class to read with DbUtils.findAll and its order.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private String orderColumn;
	private boolean desc;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** 按列排序，desc为true时倒序 */
	public Selector orderBy(String columnName, boolean desc) {
		// Replaces earlier sorts; xUtils' Selector keeps every orderBy as another key.
		this.orderColumn = columnName;
		this.desc = desc;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getOrderColumn() {
		return orderColumn;
	}

	public boolean isDesc() {
		return desc;
	}
}
