/*
 * A fault item with a read-only id and title, plus a checked flag the page toggles. It is
 * Serializable so a chosen list can be passed whole.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * 手机故障项；checked 是页面上的选中状态
 */
public class ApiProblem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tid;
	private String title;
	private boolean checked;

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
