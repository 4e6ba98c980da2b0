/*
 * Holds one record as eight String properties, each with a plain getter and setter and no checks,
 * so any field is null until set. It has only the implicit no-argument constructor, so instances
 * are built empty and filled through the setters.
 */
package com.db;

public class AskBean extends BaseBean {
	
	private String fid;
	private String fname;
	private String faddress;
	private String ftel;
	private String fabout;
	/**
	 * Kept as a String exactly as set; nothing here parses or validates it.
	 */
	private String fctime;
	private String fstate;
	private String userid;
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getFaddress() {
		return faddress;
	}
	public void setFaddress(String faddress) {
		this.faddress = faddress;
	}
	public String getFtel() {
		return ftel;
	}
	public void setFtel(String ftel) {
		this.ftel = ftel;
	}
	public String getFabout() {
		return fabout;
	}
	public void setFabout(String fabout) {
		this.fabout = fabout;
	}
	public String getFctime() {
		return fctime;
	}
	public void setFctime(String fctime) {
		this.fctime = fctime;
	}
	public String getFstate() {
		return fstate;
	}
	public void setFstate(String fstate) {
		this.fstate = fstate;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	

}
