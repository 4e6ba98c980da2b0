/*
 * Version-check request and reply: fversion is only set, while fmust, fcontent and furl are only
 * read, next to the inherited result code.
 */
package com.db;

/**
 * 版本信息，fmust 1强制更新 0可选
 */
public class Version extends BaseBean {

	private String fversion;
	private String fmust;
	private String fcontent;
	private String furl;

	public void setFversion(String fversion) {
		this.fversion = fversion;
	}

	public String getFmust() {
		return fmust;
	}

	public String getFcontent() {
		return fcontent;
	}

	public String getFurl() {
		return furl;
	}

}
