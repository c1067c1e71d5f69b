/*
 * Callback pair signalled when work starts and when it finishes.
 */
package com.wj.interfac;

public interface StartFinishListener {
	void onStart();
	void onFinish();
}
