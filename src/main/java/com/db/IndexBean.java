/*
 * Holds one index entry as six String properties with plain getters and setters, and is
 * Serializable with a fixed serialVersionUID. IndexDB writes and reads only fid and flogo, so the
 * other four fields come back null after a round trip through its table.
 */
package com.db;

import java.io.Serializable;

public class IndexBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fid;
	private String fname;
	private String fimage1;
	private String fuserid;
	private String flogo;
	private String futime;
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
	public String getFimage1() {
		return fimage1;
	}
	public void setFimage1(String fimage1) {
		this.fimage1 = fimage1;
	}
	public String getFuserid() {
		return fuserid;
	}
	public void setFuserid(String fuserid) {
		this.fuserid = fuserid;
	}
	public String getFlogo() {
		return flogo;
	}
	public void setFlogo(String flogo) {
		this.flogo = flogo;
	}
	public String getFutime() {
		return futime;
	}
	public void setFutime(String futime) {
		this.futime = futime;
	}
	

}
