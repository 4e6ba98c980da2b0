/*
 * Holds one row of the type table as three String properties; TypeDB stores ftopid in column tid
 * and fname in column name, and lists rows by tid.
 */
package com.db;

public class TypeBean {

	private String fid;
	private String ftopid;
	private String fname;
	
	public TypeBean(){}
	public TypeBean(String fid,String ftopid, String fname){
		this.fid = fid;
		this.ftopid = ftopid;
		this.fname = fname;
	}
	/**
	 * Leaves fid and fname null.
	 */
	public TypeBean(String ftopid){
		this.ftopid = ftopid;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFtopid() {
		return ftopid;
	}
	public void setFtopid(String ftopid) {
		this.ftopid = ftopid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	
	
}
