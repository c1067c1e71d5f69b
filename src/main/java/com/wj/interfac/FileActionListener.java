/*
 * Three file actions, open, local and upload, each identified by a tag string.
 */
package com.wj.interfac;

public interface FileActionListener {
	void onOpen(String tag);
	void onLocal(String tag);
	void onUpload(String tag);
}
