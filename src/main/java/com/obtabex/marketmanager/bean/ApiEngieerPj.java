/*
 * One review: reviewer name, text, anonymity flag as a string, creation time as unparsed text, and
 * its images. All are read-only, and the image list is returned as held.
 */
package com.obtabex.marketmanager.bean;

import java.util.List;

/**
 * 对工程师的一条评价
 */
public class ApiEngieerPj {

	private String name;
	private String comment;
	private String is_anonymity;
	private String create_at;
	private List<ApiEngineerPJtp> comment_images;

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getIs_anonymity() {
		return is_anonymity;
	}

	public String getCreate_at() {
		return create_at;
	}

	public List<ApiEngineerPJtp> getComment_images() {
		return comment_images;
	}
}
