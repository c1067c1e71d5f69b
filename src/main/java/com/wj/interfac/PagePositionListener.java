/*
 * Reports a selected page, and scroll progress as a position plus pixel offset.
 */
package com.wj.interfac;

public interface PagePositionListener {
	void onSelect(int position);
	void onScroll(int position, int positionOffsetPixels);
}
