/*
 * Read-only holder for a code string and a token; both start as null.
 */
package com.db;

/**
 * 融云token，code 为 "200" 时有效
 */
public class TokenBean {

	private String code;
	private String token;

	public String getCode() {
		return code;
	}

	public String getToken() {
		return token;
	}

}
