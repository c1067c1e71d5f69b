/*
 * Callback that hands one raw reply string to its receiver.
 */
package com.wj.interfac;

/**
 * Receives the raw server reply of a post, upload or message request.
 */
public interface DynamicCallback {
	void onResult(String result);
}
