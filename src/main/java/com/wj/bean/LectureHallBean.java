/*
 * Groups four lists that are read together: two of HomeBean, one of LectureHallBtnBean and one of
 * LectureHallFolderBean.
 */
package com.wj.bean;

import java.util.ArrayList;

public class LectureHallBean {

	private ArrayList<HomeBean> historys;
	private ArrayList<HomeBean> hottest;
	private ArrayList<LectureHallBtnBean> parents;
	private ArrayList<LectureHallFolderBean> types;

	/**
	 * Returns the stored list itself, so a caller's changes alter this bean's contents; each list
	 * is null until its setter runs.
	 */
	public ArrayList<HomeBean> getHistorys() {
		return historys;
	}

	public void setHistorys(ArrayList<HomeBean> historys) {
		this.historys = historys;
	}

	public ArrayList<HomeBean> getHottest() {
		return hottest;
	}

	public void setHottest(ArrayList<HomeBean> hottest) {
		this.hottest = hottest;
	}

	public ArrayList<LectureHallBtnBean> getParents() {
		return parents;
	}

	public void setParents(ArrayList<LectureHallBtnBean> parents) {
		this.parents = parents;
	}

	public ArrayList<LectureHallFolderBean> getTypes() {
		return types;
	}

	public void setTypes(ArrayList<LectureHallFolderBean> types) {
		this.types = types;
	}
}
