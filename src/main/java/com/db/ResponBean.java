/*
 * Plain mutable holder passed to OnImgUploadListener.onSuccess; unlike the reply beans, it keeps
 * its own code.
 */
package com.db;

/**
 * 图片上传结果：code 小于0为失败，msg 为服务器的应答
 */
public class ResponBean {

	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
