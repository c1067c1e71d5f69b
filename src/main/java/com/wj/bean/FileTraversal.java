/*
 * Groups PhotoVideoBean entries under a filename. The fields are public, so setters and direct
 * writes reach the same values.
 */
package com.wj.bean;

import java.util.ArrayList;

public class FileTraversal {

	public String filename;
	public ArrayList<PhotoVideoBean> filecontent;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilecontent(ArrayList<PhotoVideoBean> filecontent) {
		this.filecontent = filecontent;
	}
}
