/*
 * Read-only manufacturer record: six string fields exposed only through getters, and nothing in
 * the class sets them, so a default-built instance has every field null.
 */
package com.db;

/**
 * 厂商
 */
public class IncBean {

	private String fid;
	private String fname;
	private String faddress;
	private String flogo;
	private String fonline;
	private String fctime;

	public String getFid() {
		return fid;
	}

	public String getFname() {
		return fname;
	}

	public String getFaddress() {
		return faddress;
	}

	public String getFlogo() {
		return flogo;
	}

	public String getFonline() {
		return fonline;
	}

	public String getFctime() {
		return fctime;
	}

}
