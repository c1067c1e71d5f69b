/*
 * Callback signalled when work begins, then on success with a message.
 */
package com.wj.interfac;

public interface BeginSuccessListener {
	void onBegin();
	void onSuccess(String msg);
}
