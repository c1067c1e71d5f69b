/*
 * Callback for an untyped result object and, separately, a success message.
 */
package com.wj.interfac;

public interface ObjectResultListener {
	void onResult(Object data);
	void onSuccess(String msg);
}
