/*
 * Holds an account's company, account name and image as three String properties, built empty or
 * all at once.
 */
package com.db;

public class UserBean extends BaseBean {

	private String fcompany;
	private String faccount;
	private String fimg;

	/**
	 * Arguments come in company, account, image order; all are Strings, so a call with two of them
	 * swapped still compiles.
	 */
	public UserBean(String fcompany, String faccount, String fimg) {
		this.fcompany = fcompany;
		this.faccount = faccount;
		this.fimg = fimg;
	}

	public UserBean() {
	}

	public String getFcompany() {
		return fcompany;
	}

	public void setFcompany(String fcompany) {
		this.fcompany = fcompany;
	}

	public String getFaccount() {
		return faccount;
	}

	public void setFaccount(String faccount) {
		this.faccount = faccount;
	}

	public String getFimg() {
		return fimg;
	}

	public void setFimg(String fimg) {
		this.fimg = fimg;
	}

}
