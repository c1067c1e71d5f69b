/*
 * Argument-free callback invoked to signal that an operation has finished.
 */
package com.wj.interfac;

public interface DoneListener {
	void onDone();
}
