/*
 * Holds the logged-in account's details as String properties and caches one instance for the
 * process. getInstance loads it once through UserDB and hands the same object back on later calls,
 * and hasNote reads fnote as a flag.
 */
package com.db;

import android.content.Context;

public class LoginBean extends BaseBean {

	private String fid;
	private String fcompany;
	private String faccount;
	private String fpasswd;
	private String ftoken;
	private String fimg;
	private String cstate;
	private String cid;
	private String fdid;
	private String frong;
	private String frtime;
	private String fnote;
	/**
	 * Unlike the other fields this one is public, so it can be set directly as well as through
	 * setFstate.
	 */
	public String fstate;

	
	/**
	 * Stays null until getInstance gets a non-null result; setting it back to null makes the next
	 * getInstance load again.
	 */
	public static LoginBean bean = null;
	public static LoginBean getInstance(Context ctx){
		if(bean == null){
			bean = UserDB.getInstance(ctx).get();
		}
		return bean;
	}
	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFcompany() {
		return fcompany;
	}

	public void setFcompany(String fcompany) {
		this.fcompany = fcompany;
	}

	public String getFaccount() {
		return faccount;
	}

	public void setFaccount(String faccount) {
		this.faccount = faccount;
	}

	public String getFpasswd() {
		return fpasswd;
	}

	public void setFpasswd(String fpasswd) {
		this.fpasswd = fpasswd;
	}

	public String getFtoken() {
		return ftoken;
	}

	public void setFtoken(String ftoken) {
		this.ftoken = ftoken;
	}

	public String getFimg() {
		return fimg;
	}

	public void setFimg(String fimg) {
		this.fimg = fimg;
	}
	public String getFstate() {
		return fstate;
	}
	public void setFstate(String fstate) {
		this.fstate = fstate;
	}
	public String getCstate() {
		return cstate;
	}
	public void setCstate(String cstate) {
		this.cstate = cstate;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getFdid() {
		return fdid;
	}
	public void setFdid(String fdid) {
		this.fdid = fdid;
	}
	public String getFrong() {
		return frong;
	}
	public void setFrong(String frong) {
		this.frong = frong;
	}
	public String getFrtime() {
		return frtime;
	}
	public void setFrtime(String frtime) {
		this.frtime = frtime;
	}
	public String getFnote() {
		return fnote;
	}
	public void setFnote(String fnote) {
		this.fnote = fnote;
	}
	/**
	 * True for any non-null value other than "0": "2" gives true, while "0" or null gives false.
	 */
	public boolean hasNote(){
		return fnote!=null && !"0".equals(fnote);
	}

}
