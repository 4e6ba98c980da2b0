/*
 * One request shape serves both flows named in the class comment. Fields a caller doesn't set stay
 * null, and the reply's result code is read through the inherited getFresult.
 */
package com.db;

/**
 * 找回密码与修改密码
 */
public class PasswdBean extends BaseBean {

	private String fid;
	private String faccount;
	private String fcode;
	private String opasswd;
	private String fpasswd;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFaccount(String faccount) {
		this.faccount = faccount;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public void setOpasswd(String opasswd) {
		this.opasswd = opasswd;
	}

	public void setFpasswd(String fpasswd) {
		this.fpasswd = fpasswd;
	}

}
