/*
 * Carries a product summary as nine String properties with plain getters and setters. The
 * accessors are not in field order: fstock's pair comes before fname's, and ftname's comes last.
 * It is Serializable with a fixed serialVersionUID and has only the implicit no-argument
 * constructor.
 */
package com.db;

import java.io.Serializable;

public class ProductBean extends BaseBean implements Serializable {


	private static final long serialVersionUID = 1L;

	private String fid;
	private String fname;
	/**
	 * Stored as text; no numeric check is made on set.
	 */
	private String fstock;
	private String ftname;
	private String fimage1;
	private String fmodel;
	private String fctime;
	private String funame;
	private String fonline;
	
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFstock() {
		return fstock;
	}
	public void setFstock(String fstock) {
		this.fstock = fstock;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getFimage1() {
		return fimage1;
	}
	public void setFimage1(String fimage1) {
		this.fimage1 = fimage1;
	}
	public String getFmodel() {
		return fmodel;
	}
	public void setFmodel(String fmodel) {
		this.fmodel = fmodel;
	}
	public String getFctime() {
		return fctime;
	}
	public void setFctime(String fctime) {
		this.fctime = fctime;
	}
	
	public String getFuname() {
		return funame;
	}
	public void setFuname(String funame) {
		this.funame = funame;
	}
	public String getFonline() {
		return fonline;
	}
	public void setFonline(String fonline) {
		this.fonline = fonline;
	}
	public String getFtname() {
		return ftname;
	}
	public void setFtname(String ftname) {
		this.ftname = ftname;
	}
	
	
}
