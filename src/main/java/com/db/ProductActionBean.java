/*
 * Carries one product's full set of attributes as twenty-one String properties, each exposed
 * through a plain getter and setter with no validation or conversion. It implements Serializable
 * with a fixed serialVersionUID and declares no constructor, so it is built empty and filled field
 * by field.
 */
package com.db;

import java.io.Serializable;

public class ProductActionBean extends BaseBean implements Serializable {

	/**
	 * Fixed at 1L so Java serialization keeps accepting stored forms of this class; adding fields
	 * keeps them readable, and changing this number makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String fid;
	/**
	 * type and ftype are separate fields with separate accessors; setting one leaves the other
	 * untouched.
	 */
	private String type;
	private String fname;
	/**
	 * The four image fields are independent slots; nothing here links or orders them.
	 */
	private String fimage1;
	private String fimage2;
	private String fimage3;
	private String fimage4;
	private String fmodel;
	private String ftype;
	private String fclass;
	private String fcomponent;
	/**
	 * fweight, fwidth, fheight and fmoq are kept as text exactly as set, so any arithmetic on them
	 * needs parsing by the caller first.
	 */
	private String fweight;
	private String funit;
	private String fwidth;
	private String fheight;
	private String fmoq;
	private String fdu;
	private String fabout;
	private String ftname;
	private String fcname;
	private String fuserid;
	
	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getFimage2() {
		return fimage2;
	}

	public void setFimage2(String fimage2) {
		this.fimage2 = fimage2;
	}

	public String getFimage3() {
		return fimage3;
	}

	public void setFimage3(String fimage3) {
		this.fimage3 = fimage3;
	}

	public String getFimage4() {
		return fimage4;
	}

	public void setFimage4(String fimage4) {
		this.fimage4 = fimage4;
	}

	public String getFmodel() {
		return fmodel;
	}

	public void setFmodel(String fmodel) {
		this.fmodel = fmodel;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getFclass() {
		return fclass;
	}

	public void setFclass(String fclass) {
		this.fclass = fclass;
	}

	public String getFcomponent() {
		return fcomponent;
	}

	public void setFcomponent(String fcomponent) {
		this.fcomponent = fcomponent;
	}

	public String getFweight() {
		return fweight;
	}

	public void setFweight(String fweight) {
		this.fweight = fweight;
	}

	public String getFunit() {
		return funit;
	}

	public void setFunit(String funit) {
		this.funit = funit;
	}

	public String getFwidth() {
		return fwidth;
	}

	public void setFwidth(String fwidth) {
		this.fwidth = fwidth;
	}

	public String getFheight() {
		return fheight;
	}

	public void setFheight(String fheight) {
		this.fheight = fheight;
	}

	public String getFmoq() {
		return fmoq;
	}

	public void setFmoq(String fmoq) {
		this.fmoq = fmoq;
	}

	public String getFdu() {
		return fdu;
	}

	public void setFdu(String fdu) {
		this.fdu = fdu;
	}

	public String getFabout() {
		return fabout;
	}

	public void setFabout(String fabout) {
		this.fabout = fabout;
	}

	public String getFtname() {
		return ftname;
	}

	public void setFtname(String ftname) {
		this.ftname = ftname;
	}

	public String getFcname() {
		return fcname;
	}

	public void setFcname(String fcname) {
		this.fcname = fcname;
	}

	public String getFuserid() {
		return fuserid;
	}

	public void setFuserid(String fuserid) {
		this.fuserid = fuserid;
	}

}
