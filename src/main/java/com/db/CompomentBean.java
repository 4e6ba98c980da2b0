/*
 * Holds one product component's name; the no-argument constructor leaves it null.
 */
package com.db;

/**
 * 产品成分
 */
public class CompomentBean {

	private String fname;

	public CompomentBean() {
	}

	public CompomentBean(String fname) {
		this.fname = fname;
	}

	public String getFname() {
		return fname;
	}

}
