/*
 * Callback reporting a new integer position when an index changes.
 */
package com.wj.interfac;

public interface IndexChangeListener {
	void onIndexChanged(int position);
}
