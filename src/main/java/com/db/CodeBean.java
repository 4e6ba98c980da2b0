/*
 * Request for a verification code: the account plus the code type, with the reply's result code
 * inherited.
 */
package com.db;

/**
 * 获取验证码，ftype 1注册 2忘记密码
 */
public class CodeBean extends BaseBean {

	private String faccount;
	private String ftype;

	public void setFaccount(String faccount) {
		this.faccount = faccount;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

}
