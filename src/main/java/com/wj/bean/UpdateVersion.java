/*
 * Holds a lastVersion int with level and msg Strings; lastVersion is 0 until setLastVersion runs.
 */
package com.wj.bean;

public class UpdateVersion {

	private int lastVersion;
	private String level;
	private String msg;

	public void setLastVersion(int lastVersion) {
		this.lastVersion = lastVersion;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
