/*
 * Carries the server result code, read only through getFresult and inherited by the request beans.
 */
package com.db;

/**
 * 服务器返回的结果码 fresult，负数为 ErrorCode 中的错误
 */
public class BaseBean {

	private int fresult;

	public int getFresult() {
		return fresult;
	}

}
