/*
 * Wraps one search term, the fname value, with a getter and setter.
 */
package com.db;

public class HistoryBean {

	private String fname;

	public HistoryBean(){}
	public HistoryBean(String fname){
		this.fname = fname;
	}
	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	

}
