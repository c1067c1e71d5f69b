/*
 * Two-way callback for a confirm choice and a cancel choice.
 */
package com.wj.interfac;

public interface CancelListener {
	void onConfirm();
	void onCancel();
}
