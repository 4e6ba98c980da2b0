/*
 * Carries paging and filter conditions for list requests. Every field is a write-only String, so
 * numeric values such as begin and page travel as text, and any condition left unset stays null.
 * Callers fill one instance per request through the setters; nothing here reads the values back.
 */
package com.db;

/**
 * 分页查询条件：begin 起始行，page 行数，maxid 最新一行的时间，type 1取更新的 2取更早的
 */
public class PageBean {

	private String begin;
	private String page;
	private String maxid;
	private String type;
	private String ptype;
	private String pclass;
	private String fname;
	private String fuserid;
	private String ftype;

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setMaxid(String maxid) {
		this.maxid = maxid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public void setPclass(String pclass) {
		this.pclass = pclass;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setFuserid(String fuserid) {
		this.fuserid = fuserid;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

}
