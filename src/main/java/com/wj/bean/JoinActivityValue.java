/*
 * Holds twelve string values for one activity request, each with a matching getter and setter that
 * store and return the field unchanged. No method computes, checks or relates one field to
 * another, so applynumbers is never compared with activitynumber here, and unset fields read back
 * as null.
 */
package com.wj.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be written whole with Java object serialization;
 * every field is a String, which is itself serializable, so the whole object can be written.
 */
public class JoinActivityValue implements Serializable {

	private String firends;
	private String activityexpiration;
	private String activitynumber;
	private String applynumbers;
	private String tid;
	private String jingpai;
	private String formhash;
	private String credit;
	/**
	 * The accessor names follow the field spellings firends and creadit2 exactly, so callers use
	 * getFirends and getCreadit2; renaming a field alone leaves those method names unchanged.
	 */
	private String creadit2;
	private String jingpaitype;
	/**
	 * extPicNum is text, so callers must parse it before doing arithmetic with it.
	 */
	private String extPicNum;
	private String tipmsg;

	public String getFirends() {
		return firends;
	}

	public void setFirends(String firends) {
		this.firends = firends;
	}

	public String getActivityexpiration() {
		return activityexpiration;
	}

	public void setActivityexpiration(String activityexpiration) {
		this.activityexpiration = activityexpiration;
	}

	public String getActivitynumber() {
		return activitynumber;
	}

	public void setActivitynumber(String activitynumber) {
		this.activitynumber = activitynumber;
	}

	public String getApplynumbers() {
		return applynumbers;
	}

	public void setApplynumbers(String applynumbers) {
		this.applynumbers = applynumbers;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getJingpai() {
		return jingpai;
	}

	public void setJingpai(String jingpai) {
		this.jingpai = jingpai;
	}

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getCreadit2() {
		return creadit2;
	}

	public void setCreadit2(String creadit2) {
		this.creadit2 = creadit2;
	}

	public String getJingpaitype() {
		return jingpaitype;
	}

	public void setJingpaitype(String jingpaitype) {
		this.jingpaitype = jingpaitype;
	}

	public String getExtPicNum() {
		return extPicNum;
	}

	public void setExtPicNum(String extPicNum) {
		this.extPicNum = extPicNum;
	}

	public String getTipmsg() {
		return tipmsg;
	}

	public void setTipmsg(String tipmsg) {
		this.tipmsg = tipmsg;
	}
}
