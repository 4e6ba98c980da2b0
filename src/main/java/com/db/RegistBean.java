/*
 * Registration request made of account, verification code and password; the reply code comes
 * through getFresult.
 */
package com.db;

/**
 * 注册
 */
public class RegistBean extends BaseBean {

	private String faccount;
	private String fcode;
	private String fpasswd;

	public void setFaccount(String faccount) {
		this.faccount = faccount;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public void setFpasswd(String fpasswd) {
		this.fpasswd = fpasswd;
	}

}
